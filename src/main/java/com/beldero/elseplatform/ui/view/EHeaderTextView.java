package com.beldero.elseplatform.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.beldero.elseplatform.R;
import com.beldero.elseplatform.util.Typefaces;

/**
 * Screen header: text in the header font with extra space between the letters. The spacing set
 * with setHeaderLetterSpacing is applied again to every later setText. The characters of the text
 * are not changed, only spans are added, so getText().toString() gives the text as it was set.
 */
public class EHeaderTextView extends TextView {

    // Both are written by setText, which TextView's constructor already calls, so they have no
    // initialiser that would reset them afterwards.
    private float mLetterSpacing;
    private CharSequence mOriginalText;

    public EHeaderTextView(Context context) {
        super(context);
        init();
    }

    public EHeaderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EHeaderTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        if (!isInEditMode()) {
            setTypeface(Typefaces.get(getContext(), getResources().getString(R.string.header_font)));
        }
    }

    /**
     * The space added after each letter, in tenths of the text size: 2 adds a fifth of the text
     * size. 0 or less shows the text without extra space.
     */
    public void setHeaderLetterSpacing(float letterSpacing) {
        mLetterSpacing = letterSpacing;
        setText(mOriginalText);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        mOriginalText = text;
        super.setText(applyLetterSpacing(text), type);
    }

    /**
     * TextView passes its own text back through setText (e.g. on setAllCaps), so spans of an
     * earlier pass are taken off before the letters are spaced again.
     */
    private CharSequence applyLetterSpacing(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        boolean wasSpaced = text instanceof Spanned
                && ((Spanned) text).getSpans(0, text.length(), LetterSpacingSpan.class).length > 0;
        if (mLetterSpacing <= 0 && !wasSpaced) {
            return text;
        }
        SpannableString spaced = new SpannableString(text);
        for (LetterSpacingSpan earlier : spaced.getSpans(0, spaced.length(), LetterSpacingSpan.class)) {
            spaced.removeSpan(earlier);
        }
        if (mLetterSpacing <= 0) {
            return spaced;
        }
        float extraEm = mLetterSpacing / 10f;
        int length = text.length();
        int i = 0;
        while (i < length) {
            int end = i + Character.charCount(Character.codePointAt(text, i));
            // No space after the last letter (it would shift centred text) and none on line
            // breaks.
            if (end < length && text.charAt(i) != '\n' && text.charAt(end) != '\n') {
                spaced.setSpan(new LetterSpacingSpan(extraEm), i, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i = end;
        }
        return spaced;
    }

    /**
     * Draws its letter as usual and takes extraEm times the text size of extra width after it.
     */
    private static class LetterSpacingSpan extends ReplacementSpan {

        private final float extraEm;

        LetterSpacingSpan(float extraEm) {
            this.extraEm = extraEm;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            if (fm != null) {
                paint.getFontMetricsInt(fm);
            }
            return Math.round(paint.measureText(text, start, end) + extraEm * paint.getTextSize());
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                int bottom, Paint paint) {
            canvas.drawText(text, start, end, x, y, paint);
        }
    }
}
