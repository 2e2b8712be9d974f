/*
 * Shows the welcome layout and plays the welcome animation on its logo, with an
 * AnimationEndListener that is handed this activity.
 */
package com.baidu.liteduapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.baidu.liteduapp.R;

/**
 * Launcher screen: plays the welcome animation, then opens the main screen.
 */
public class WelcomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.welcome);
        animation.setAnimationListener(new AnimationEndListener(this));
        findViewById(R.id.welcome_logo).startAnimation(animation);
    }

    /**
     * Starts MainActivity and then finishes this screen, so Back from the main screen does not
     * land on the welcome screen again.
     */
    final void openNextScreen() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
