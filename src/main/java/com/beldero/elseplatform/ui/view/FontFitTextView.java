package com.beldero.elseplatform.ui.view;

import android.content.Context;
import android.text.TextPaint;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that shrinks its text until the widest line fits the width it is given. The text size
 * from the layout is the largest size used; the text never grows past it.
 */
public class FontFitTextView extends TextView {

    // Fitting stops once the bounds are this close, in pixels.
    private static final float FIT_PRECISION = 0.5f;

    private float mMaxTextSize;
    private TextPaint mTestPaint;

    public FontFitTextView(Context context) {
        super(context);
        init();
    }

    public FontFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FontFitTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mMaxTextSize = getTextSize();
        mTestPaint = new TextPaint();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            refitText(getText(), MeasureSpec.getSize(widthMeasureSpec));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refitText(text, getWidth());
    }

    /**
     * Sets the largest text size, up to the layout's size, at which every line of the text fits
     * viewWidth less the padding. Measuring uses the current typeface, so a font set after
     * inflation is taken into account at the next measure.
     */
    private void refitText(CharSequence text, int viewWidth) {
        // onTextChanged runs from TextView's constructor, before init.
        if (mTestPaint == null || text == null) {
            return;
        }
        int availableWidth = viewWidth - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (availableWidth <= 0) {
            return;
        }

        TransformationMethod transformation = getTransformationMethod();
        String shown = (transformation != null ? transformation.getTransformation(text, this) : text).toString();

        mTestPaint.set(getPaint());

        float size = mMaxTextSize;
        if (widestLine(shown, size) > availableWidth) {
            // Binary search between a size that fits (low) and one that does not (high).
            float low = 1f;
            float high = mMaxTextSize;
            while (high - low > FIT_PRECISION) {
                float middle = (low + high) / 2f;
                if (widestLine(shown, middle) > availableWidth) {
                    high = middle;
                } else {
                    low = middle;
                }
            }
            size = low;
        }

        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    private float widestLine(String text, float textSize) {
        mTestPaint.setTextSize(textSize);
        float widest = 0f;
        for (String line : text.split("\n")) {
            widest = Math.max(widest, mTestPaint.measureText(line));
        }
        return widest;
    }
}
