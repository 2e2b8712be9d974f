/*
 * Turns animation progress into a rotation angle on a LoadingIconView and requests a redraw on
 * every frame.
 */
package com.baidu.liteduapp.views;

import android.view.animation.Animation;
import android.view.animation.Transformation;

class SpinAnimation extends Animation {
	final LoadingIconView target;

	SpinAnimation(LoadingIconView view) {
		this.target = view;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
    	// Progress 0 to 1 maps to 0 to 359 degrees, truncated; for example, 0.5 gives 179.
    	this.target.angle = (int) (359.0F * interpolatedTime);
    	this.target.invalidate();
	}

}
