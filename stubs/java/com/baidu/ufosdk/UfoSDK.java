/*
 * Stand-in for the Baidu user-feedback SDK (com.baidu.ufosdk.UfoSDK). The feedback screen is the
 * plain FeedbackInputActivity of this package, which posts to the server stand-in.
 */
package com.baidu.ufosdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

public final class UfoSDK {
    static int sTitleTextColor = Color.BLACK;
    static int sRightBtnTextColor = Color.BLACK;

    private UfoSDK() {
    }

    public static void setTitleTextColor(int color) {
        sTitleTextColor = color;
    }

    /** Colour of the title bar's right button, which sends the feedback. */
    public static void setRightBtnTextColor(int color) {
        sRightBtnTextColor = color;
    }

    public static Intent getInputIntent(Context context) {
        return new Intent(context, FeedbackInputActivity.class);
    }
}
