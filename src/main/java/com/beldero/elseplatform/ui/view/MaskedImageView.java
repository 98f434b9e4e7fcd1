package com.beldero.elseplatform.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.beldero.elseplatform.R;

/**
 * ImageView whose image shows only where its mask drawable (attribute mask of
 * R.styleable.MaskedImageView, e.g. a chat bubble nine-patch) is opaque. The mask is stretched
 * over the whole view; without a mask the view draws like an ImageView.
 */
public class MaskedImageView extends ImageView {

    private Drawable mMask;
    private final Paint mMaskLayerPaint = new Paint();

    public MaskedImageView(Context context) {
        this(context, null);
    }

    public MaskedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaskedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaskedImageView, defStyle, 0);
        mMask = a.getDrawable(R.styleable.MaskedImageView_mask);
        a.recycle();

        // The mask's layer keeps what lies under it in proportion to the mask's alpha.
        mMaskLayerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (mMask == null || width == 0 || height == 0) {
            super.onDraw(canvas);
            return;
        }

        int saveCount = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);

        // The mask is drawn into a layer of its own that covers the whole view, so where the
        // mask is transparent the image is cleared too.
        canvas.saveLayer(0, 0, width, height, mMaskLayerPaint, Canvas.ALL_SAVE_FLAG);
        mMask.setBounds(0, 0, width, height);
        mMask.draw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
