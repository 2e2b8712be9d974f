/*
 * Draws the image first, then strokes a rectangle over its edge with borderPaint; the two setters
 * change that paint and call invalidate so the view redraws.
 */
package com.baidu.liteduapp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws a border of the given colour and width around its edge.
 */
public class BorderImageView extends ImageView {
    private final Paint borderPaint = new Paint();

    public BorderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        // Android draws a stroke of width 0 as a one-pixel hairline, so onDraw treats 0 as no
        // border until setBorderWidth gives a positive width.
        borderPaint.setStrokeWidth(0);
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    public void setBorderWidth(int width) {
        borderPaint.setStrokeWidth(width);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (borderPaint.getStrokeWidth() > 0) {
            // A stroke is centred on its path, so the rectangle is inset by half the width to keep
            // it inside the view; width 4 draws from 2 to getWidth() - 2.
            float half = borderPaint.getStrokeWidth() / 2;
            canvas.drawRect(half, half, getWidth() - half, getHeight() - half, borderPaint);
        }
    }
}
