package com.selvilor.specialtyrx.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

/**
 * Adherence wheel: an arc of the given degrees (0-360) from the top, clockwise, in the bar
 * colour, with a centred text such as "75%".
 */
public class ProgressWheel extends View {
    public final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF bounds = new RectF();
    public int progress;
    public String text = "";

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.GRAY);
    }

    public void setProgress(int degrees) {
        progress = degrees;
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setBarColor(int color) {
        barPaint.setColor(color);
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
    }

    public void setTextTypeFace(Typeface typeface) {
        textPaint.setTypeface(typeface);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float barWidth = size / 10;
        barPaint.setStrokeWidth(barWidth);
        bounds.set(barWidth, barWidth, size - barWidth, size - barWidth);
        canvas.drawArc(bounds, -90, progress, false, barPaint);
        textPaint.setTextSize(size / 4);
        canvas.drawText(text, size / 2, (size - textPaint.ascent() - textPaint.descent()) / 2, textPaint);
    }
}
