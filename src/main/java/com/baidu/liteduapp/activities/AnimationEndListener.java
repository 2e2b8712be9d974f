/*
 * Bridges an Android animation to the welcome screen: when the animation finishes, the activity is
 * asked to open the next screen, while start and repeat events are ignored.
 */
package com.baidu.liteduapp.activities;

import android.view.animation.Animation;

class AnimationEndListener implements Animation.AnimationListener {
    final WelcomeActivity activity;

    AnimationEndListener(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.activity.openNextScreen();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
