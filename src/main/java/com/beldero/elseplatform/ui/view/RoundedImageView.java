package com.beldero.elseplatform.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.beldero.elseplatform.R;

/**
 * ImageView that shows its image with rounded corners, or as an oval, with an optional border.
 *
 * Attributes (R.styleable.RoundedImageView): corner_radius and border_width (dimensions),
 * border_color (color or color state list, black by default), oval (the shape is the oval inside
 * the image instead of a rounded rectangle), mutate_background (the background is cut to the
 * shape of the whole view too; the image is then cut to the view's shape). android:scaleType is
 * applied by ImageView as usual; the shape follows the area the scaled image covers.
 */
public class RoundedImageView extends ImageView {

    private float mCornerRadius;
    private float mBorderWidth;
    private ColorStateList mBorderColor;
    private boolean mMutateBackground;
    private boolean mOval;

    private final RectF mShapeRect = new RectF();
    private final Path mOutsidePath = new Path();
    private final Paint mClearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, defStyle, 0);
        mCornerRadius = Math.max(0f, a.getDimension(R.styleable.RoundedImageView_corner_radius, 0f));
        mBorderWidth = Math.max(0f, a.getDimension(R.styleable.RoundedImageView_border_width, 0f));
        mBorderColor = a.getColorStateList(R.styleable.RoundedImageView_border_color);
        if (mBorderColor == null) {
            mBorderColor = ColorStateList.valueOf(Color.BLACK);
        }
        mMutateBackground = a.getBoolean(R.styleable.RoundedImageView_mutate_background, false);
        mOval = a.getBoolean(R.styleable.RoundedImageView_oval, false);
        a.recycle();

        mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mBorderPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void draw(Canvas canvas) {
        if (!mMutateBackground) {
            super.draw(canvas);
            return;
        }
        // Background and image together are cut to the view's shape.
        mShapeRect.set(0, 0, getWidth(), getHeight());
        drawShaped(canvas, true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (mMutateBackground || drawable == null || getWidth() == 0 || getHeight() == 0) {
            // With mutate_background, draw has already set up the shape around this call.
            super.onDraw(canvas);
            return;
        }
        if (!imageRect(drawable, mShapeRect)) {
            return;
        }
        drawShaped(canvas, false);
    }

    /**
     * Draws the view (whole, or only its image) into a layer, clears the layer outside
     * mShapeRect's shape and draws the border over it.
     */
    @SuppressWarnings("deprecation")
    private void drawShaped(Canvas canvas, boolean wholeView) {
        int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        if (wholeView) {
            super.draw(canvas);
        } else {
            super.onDraw(canvas);
        }

        mOutsidePath.reset();
        addShape(mOutsidePath, mShapeRect, mCornerRadius);
        mOutsidePath.setFillType(Path.FillType.INVERSE_WINDING);
        canvas.drawPath(mOutsidePath, mClearPaint);
        canvas.restoreToCount(saveCount);

        if (mBorderWidth > 0) {
            mBorderPaint.setStrokeWidth(mBorderWidth);
            mBorderPaint.setColor(mBorderColor.getColorForState(getDrawableState(), mBorderColor.getDefaultColor()));
            // The stroke is centred on its path, so the path runs half a border inside the shape.
            float half = mBorderWidth / 2f;
            RectF borderRect = new RectF(mShapeRect);
            borderRect.inset(half, half);
            Path borderPath = new Path();
            addShape(borderPath, borderRect, Math.max(0f, mCornerRadius - half));
            canvas.drawPath(borderPath, mBorderPaint);
        }
    }

    private void addShape(Path path, RectF rect, float radius) {
        if (mOval) {
            path.addOval(rect, Path.Direction.CW);
        } else {
            path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        }
    }

    /**
     * The area the image covers after scaling, within the padding. False when it covers nothing.
     */
    private boolean imageRect(Drawable drawable, RectF out) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getWidth() - getPaddingRight();
        int bottom = getHeight() - getPaddingBottom();

        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            // Drawables without a size (e.g. colours) fill the content area.
            out.set(left, top, right, bottom);
        } else {
            out.set(drawable.getBounds());
            getImageMatrix().mapRect(out);
            out.offset(left, top);
            if (!out.intersect(left, top, right, bottom)) {
                return false;
            }
        }
        return out.width() > 0 && out.height() > 0;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (mBorderColor != null && mBorderColor.isStateful()) {
            invalidate();
        }
    }
}
