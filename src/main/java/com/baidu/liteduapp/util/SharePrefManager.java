/*
 * Keeps two app settings as named keys in EyeSharedPreferences: a camera rotate flag that defaults
 * to false, and a flash-light mode that defaults to MODE_AUTO.
 */
package com.baidu.liteduapp.util;

import android.content.Context;

public class SharePrefManager {

    private static final String KEY_TEST_CAMERA_SETTING = "test_camera_setting";

    public static void setCameraRotate(Context context, boolean rotate) {
        EyeSharedPreferences.putBoolean(context, KEY_TEST_CAMERA_SETTING, rotate);
    }

    public static boolean getCameraRotate(Context context) {
        return EyeSharedPreferences.getBoolean(context, KEY_TEST_CAMERA_SETTING, false);
    }

    // return current rotate setting after toggle
    public static boolean toggleCameraRotate(Context context) {
        boolean res = false;

        if (getCameraRotate(context)) {
            setCameraRotate(context, false);
        } else {
            setCameraRotate(context, true);
            res = true;
        }

        return res;
    }

    private static final String KEY_FLASH_LIGHT = "flash_light_mode";

    /**
     * Any int is stored as given; the FlashLightMode codes are the values getFlashLightSetting's
     * default belongs to.
     */
    public static void setFlashLightSetting(Context context, int setting) {
        EyeSharedPreferences.putInt(context, KEY_FLASH_LIGHT, setting);
    }

    public static int getFlashLightSetting(Context context) {
        return EyeSharedPreferences.getInt(context, KEY_FLASH_LIGHT, FlashLightMode.MODE_AUTO);
    }
}
