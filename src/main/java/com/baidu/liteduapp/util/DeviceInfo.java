package com.baidu.liteduapp.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Locale;

/**
 * Facts about the device and the installed app.
 */
public class DeviceInfo {

    /**
     * True when the device's language is English.
     */
    public static boolean isEnglish(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return "en".equals(locale.getLanguage());
    }

    /**
     * English devices speak through the system's TTS instead of the built-in Chinese engine.
     */
    public static boolean useSystemTts(Context context) {
        return isEnglish(context);
    }

    /**
     * The app's version name, or an empty string if the package manager doesn't know it.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
