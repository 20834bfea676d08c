/*
 * Clips every draw of the image to a rounded rectangle the size of the view. The radius is read
 * once from the layout attributes, and onDraw rebuilds the path from the current width and height
 * before letting ImageView draw inside the clip.
 */
package com.tortavex.wuliao.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tortavex.wuliao.R;

/**
 * An ImageView whose content is clipped to a rectangle with corners rounded by the
 * {@code cornerRadius} attribute (a dimension, 0 by default).
 */
public class RoundCornerImageView extends ImageView {

    private float mCornerRadius;
    private final Path mClipPath = new Path();
    /**
     * The path and rectangle are reused on every draw, so onDraw allocates nothing.
     */
    private final RectF mRect = new RectF();

    public RoundCornerImageView(Context context) {
        // Created from code, the radius stays 0 and nothing is rounded.
        super(context);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundCornerImageView,
                defStyle, 0);
        // Without the attribute the radius is 0, and the clip is just the view bounds.
        mCornerRadius = a.getDimension(R.styleable.RoundCornerImageView_cornerRadius, 0);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mRect.set(0, 0, getWidth(), getHeight());
        // Clears the previous draw's shape; without it, addRoundRect would add one more rectangle
        // each frame.
        mClipPath.reset();
        mClipPath.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
    }
}
