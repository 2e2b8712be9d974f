/*
 * Stores and reads a few app settings (flash light mode, a test camera flag and whether the tap
 * guide was shown) as keys in SharedPrefs. Each getter falls back to a fixed default when its key
 * is absent.
 */
package com.baidu.liteduapp.util;

import android.content.Context;

public class AppSettings {
	
	public static void setFlashLightMode(Context context, int mode) {
		SharedPrefs.putInt(context, "flash_light_mode", mode);
	}

    public static void setTestCameraSetting(Context context, boolean isTest) {
        SharedPrefs.putBoolean(context, "test_camera_setting", isTest);
    }

    public static boolean isTestCameraSetting(Context context) {
        return SharedPrefs.getBoolean(context, "test_camera_setting", false);
    }

    public static void setGuideTapShown(Context context, boolean b) {
        SharedPrefs.putBoolean(context, "guide_tap_shown", b);
    }

    /**
     * Flips the stored flag and returns the new value, which is true only when the flag was false
     * before. On the main thread putBoolean writes on a background thread, so a read made right
     * after may still see the old value.
     */
    public static boolean toggleTestCameraSetting(Context context) {
        boolean ret = false;

        if (isTestCameraSetting(context)) {
            setTestCameraSetting(context, false);
        } else {
            setTestCameraSetting(context, true);
            ret = true;
        }

        return ret;
    }
	
	public static int getFlashLightMode(Context context) {
		// Returns MODE_AUTO when the mode was never set.
		return SharedPrefs.getInt(context, "flash_light_mode", FlashLightMode.MODE_AUTO);
	}

    public static boolean isGuideTapShown(Context context) {
        return SharedPrefs.getBoolean(context, "guide_tap_shown", false);
    }

}
