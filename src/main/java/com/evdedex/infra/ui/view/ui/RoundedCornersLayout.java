/*
 * Clips this LinearLayout's children to a rounded rectangle and can stroke a border along the same
 * shape. onSizeChanged builds clipPath from the view size, the four side flags and half the border
 * width, then updateBorderPath derives borderPath from it. dispatchDraw clips the children to
 * clipPath and then draws the border on top. A side whose flag is off is pushed out by
 * cornerRadius, so that edge and its corners fall outside the view and stay square.
 */
package com.evdedex.infra.ui.view.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

public class RoundedCornersLayout extends LinearLayout {

    public Paint borderPaint;
    /**
     * Distance that unflagged sides are pushed out of view. It starts at 50 and never shrinks,
     * because maxCornerRadius starts from its current value.
     */
    public float cornerRadius;
    public float topLeftRadius;
    public float topRightRadius;
    public float bottomRightRadius;
    public float bottomLeftRadius;
    public Path clipPath;
    public Path borderPath;
    public RectF viewRect;
    public RectF borderRect;
    public boolean hasBorder;
    public int borderColor;
    public int saveCount;
    public float borderWidth;
    /**
     * The stroke is centred on the path, so insetting flagged sides by half its width keeps the
     * whole line inside the view.
     */
    public float halfBorderWidth;
    public boolean bottomBorder;
    public boolean leftBorder;
    public boolean topBorder;
    public boolean rightBorder;

    /**
     * The constructor replaces this with the density of the context's resources.
     */
    public float density = Resources.getSystem().getDisplayMetrics().density;

    public RoundedCornersLayout(Context context) {
        this(context, null);
    }

    public RoundedCornersLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedCornersLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        borderPaint = new Paint();
        clipPath = new Path();
        borderPath = new Path();
        viewRect = new RectF(0, 0, 0, 0);
        borderRect = new RectF(0, 0, 0, 0);
        hasBorder = false;
        borderColor = Color.parseColor("#000000"); // black
        cornerRadius = 50f;
        density = getResources().getDisplayMetrics().density;

        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(borderColor);
    }

    /**
     * Uses the system display metrics and rounds to the nearest pixel, so 10 dp at density 2.75
     * gives 27.5, which becomes 28.
     */
    public final int dpToPx(final float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics()));
    }

    /**
     * Starts from the current cornerRadius, so with cornerRadius 50 and radii 10, 20, 30 and 40
     * the result stays 50.
     */
    public final float maxCornerRadius(float topRightRadius, float bottomRightRadius, float topLeftRadius, float bottomLeftRadius){
        float maxCornerRadius = cornerRadius;
        if(topRightRadius > maxCornerRadius){
            maxCornerRadius = topRightRadius;
        }
        if(bottomRightRadius > maxCornerRadius){
            maxCornerRadius = bottomRightRadius;
        }
        if(topLeftRadius > maxCornerRadius){
            maxCornerRadius = topLeftRadius;
        }
        if(bottomLeftRadius > maxCornerRadius){
            maxCornerRadius = bottomLeftRadius;
        }

        return  maxCornerRadius;
    }

    /**
     * Runs clockwise from the top edge. Each corner is a quadratic curve with its control point at
     * the rectangle's corner, reaching half the given radius along each edge, so a radius of 40
     * bends 20 px from the corner.
     */
    public final Path createRoundedPath(RectF rect,
                                   float topRightRadius,
                                   float bottomRightRadius,
                                   float bottomLeftRadius,
                                   float topLeftRadius) {

        Path path = new Path();
        path.moveTo(rect.left + topLeftRadius/2, rect.top);
        path.lineTo(rect.right - topRightRadius/2, rect.top);
        path.quadTo(rect.right, rect.top, rect.right , rect.top + topRightRadius/2);
        path.lineTo(rect.right, rect.bottom - bottomRightRadius/2);
        path.quadTo(rect.right, rect.bottom, rect.right  - bottomRightRadius/2, rect.bottom);
        path.lineTo(rect.left+bottomLeftRadius/2, rect.bottom);
        path.quadTo(rect.left, rect.bottom, rect.left, rect.bottom - bottomLeftRadius/2);
        path.lineTo(rect.left, rect.top + topLeftRadius/2);
        path.quadTo(rect.left, rect.top, rect.left + topLeftRadius/2, rect.top);
        path.close();
        return path;
    }

    /**
     * Flagged sides keep the clip rectangle's edge. Other sides move a further cornerRadius out,
     * two radii beyond the view, so no stroke shows there.
     */
    public final void updateBorderPath() {
        borderRect.bottom = bottomBorder ? viewRect.bottom : viewRect.bottom + cornerRadius;
        borderRect.left = leftBorder ? viewRect.left : viewRect.left - cornerRadius;
        borderRect.top = topBorder ? viewRect.top : viewRect.top - cornerRadius;
        borderRect.right = rightBorder ? viewRect.right : viewRect.right + cornerRadius;

        borderPath.reset();
        borderPath = createRoundedPath(borderRect, topRightRadius, bottomRightRadius, bottomLeftRadius, topLeftRadius);
        borderPath.close();
    }

    /**
     * The border is drawn after restoreToCount, so it is not clipped and covers the children's
     * edges.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        saveCount = canvas.save();
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(saveCount);
        if (hasBorder)
            canvas.drawPath(borderPath, borderPaint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // With h = 200 and a 4 px border, a flagged bottom sits at 198; an unflagged bottom sits
        // at 200 plus cornerRadius.
        viewRect.bottom = bottomBorder ? h - halfBorderWidth : h + cornerRadius;
        viewRect.left = leftBorder ? 0 + halfBorderWidth : -cornerRadius;
        viewRect.top = topBorder ? 0 + halfBorderWidth : -cornerRadius;
        viewRect.right = rightBorder ? w - halfBorderWidth : w + cornerRadius;

        clipPath.reset();
        clipPath = createRoundedPath(viewRect, topRightRadius, bottomRightRadius, bottomLeftRadius, topLeftRadius);
        clipPath.close();
        updateBorderPath();
    }

    public void setBorderColor(int c) {
        borderColor = c;
        borderPaint.setColor(borderColor);
        invalidate();
    }

    /**
     * A width of zero or less turns the border off. The new halfBorderWidth reaches viewRect only
     * at the next onSizeChanged, so the border path here is rebuilt from the old viewRect.
     */
    public void setBorderWidth(float w) {
        borderWidth = w;
        hasBorder = w > 0;
        halfBorderWidth = w / 2;
        borderPaint.setStrokeWidth(w);
        updateBorderPath();
        invalidate();
    }

    /**
     * Neither rebuilds the paths nor redraws; the flags take effect at the next onSizeChanged.
     */
    public void setBorders(boolean bottom, boolean left, boolean top, boolean right) {
        bottomBorder = bottom;
        leftBorder = left;
        topBorder = top;
        rightBorder = right;
    }

    /**
     * Dividing the pixel value by density/2.2 cancels the density when system and context
     * densities match: 10 dp at density 3.0 gives 30 / 1.364 = 22, the same as at density 2.2. The
     * paths are not rebuilt here.
     */
    public void setCornersRadius(float leftTopRadius, float rightTopRadius, float rightBottomRadius, float leftBottomRadius) {
        final float DENSITY_DIVISOR = 2.2f;
        float convertedDensity = density/DENSITY_DIVISOR;

        topLeftRadius = dpToPx(leftTopRadius) / convertedDensity;
        topRightRadius = dpToPx(rightTopRadius) / convertedDensity;
        bottomRightRadius = dpToPx(rightBottomRadius) / convertedDensity;
        bottomLeftRadius = dpToPx(leftBottomRadius) / convertedDensity;

        cornerRadius = maxCornerRadius(topRightRadius, bottomRightRadius, topLeftRadius, bottomLeftRadius);
    }
}
