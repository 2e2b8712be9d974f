/*
 * Rotates the drawn image about the view's centre by angle; startSpinning runs a SpinAnimation
 * built with this view, one second per cycle and repeating without end.
 */
package com.baidu.liteduapp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

/**
 * Loading icon that turns round while SpinAnimation runs; SpinAnimation sets the angle.
 */
public class LoadingIconView extends ImageView {
    /**
     * In degrees, as Canvas.rotate takes them; onDraw reads it on each frame.
     */
    int angle;

    public LoadingIconView(Context context) {
        super(context);
    }

    public void setIcon(int resId) {
        setImageResource(resId);
    }

    public void startSpinning() {
        SpinAnimation animation = new SpinAnimation(this);
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);
        // Linear interpolation keeps the speed even, so the turn does not slow down at the end of
        // each cycle.
        animation.setInterpolator(new LinearInterpolator());
        startAnimation(animation);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Saving and restoring the canvas limits the rotation to this image.
        canvas.save();
        canvas.rotate(angle, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }
}
