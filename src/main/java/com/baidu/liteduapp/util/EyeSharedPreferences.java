/*
 * Wraps one private preferences file, eyeconfig, behind static typed getters and setters. The file
 * is opened lazily once and cached in a static field that every method shares. Reads run
 * synchronously on any thread. Each put method commits synchronously off the main thread and
 * returns the commit result. On the main thread it hands the commit to a new thread and returns
 * false at once, so a main-thread caller never learns whether the write succeeded.
 */
package com.baidu.liteduapp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

/**
 * 负责读写shared preferences,
 * 方便读取shared preferences
 */
public class EyeSharedPreferences {

    /**
     * Set on first use by getSharedPreferences and reused by every later call, whatever context
     * those calls pass.
     */
    private static SharedPreferences prefs = null;
    private static final String NAME = "eyeconfig";

    private static SharedPreferences getSharedPreferences(Context context) {
        // Taking the class lock around the null check and the assignment means concurrent first
        // calls open the file only once.
        synchronized (EyeSharedPreferences.class) {
            if (prefs == null) {
                prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
            }
        }

        return prefs;
    }

    public static void removeKey(Context context, String key) {
        SharedPreferences sp = getSharedPreferences(context);
        // commit writes to disk synchronously, blocking whichever thread calls removeKey,
        // including the main thread.
        sp.edit().remove(key).commit();
    }

    public static int getInt(Context context, String key, int defValue) {
        SharedPreferences sp = getSharedPreferences(context);
        return sp.getInt(key, defValue);
    }

    /**
     * Example: on the main thread, key k and value 5 start a thread that commits k=5, and the
     * method returns false immediately. From a worker thread it commits in place and returns true
     * only if the write succeeded.
     */
    public static boolean putInt(final Context context, final String key, final int value) {
        boolean result = false;
        // A thread without a looper gets null here, which differs from the main looper, so such
        // threads take the synchronous path.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            SharedPreferences sp = getSharedPreferences(context);
            result = sp.edit().putInt(key, value).commit();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SharedPreferences sp = getSharedPreferences(context);
                    sp.edit().putInt(key, value).commit();
                }
            }).start();
        }
        return result;
    }

    public static String getString(Context context, String key, String defValue) {
        SharedPreferences sp = getSharedPreferences(context);
        return sp.getString(key, defValue);
    }

    /**
     * Follows the same thread rule as putInt: a real commit result off the main thread, and a
     * background write with false on it.
     */
    public static boolean putString(final Context context, final String key, final String value) {
        boolean result = false;
        if (Looper.getMainLooper() != Looper.myLooper()) {
            SharedPreferences sp = getSharedPreferences(context);
            result = sp.edit().putString(key, value).commit();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SharedPreferences sp = getSharedPreferences(context);
                    sp.edit().putString(key, value).commit();
                }
            }).start();
        }
        return result;
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        SharedPreferences sp = getSharedPreferences(context);
        return sp.getBoolean(key, defValue);
    }

    /**
     * Same thread rule as putInt; callers on the main thread always get false.
     */
    public static boolean putBoolean(final Context context, final String key, final boolean value) {
        boolean result = false;
        if (Looper.getMainLooper() != Looper.myLooper()) {
            SharedPreferences sp = getSharedPreferences(context);
            result = sp.edit().putBoolean(key, value).commit();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SharedPreferences sp = getSharedPreferences(context);
                    sp.edit().putBoolean(key, value).commit();
                }
            }).start();
        }
        return result;
    }

    public static float getFloat(Context context, String key, float defValue) {
        SharedPreferences sp = getSharedPreferences(context);
        return sp.getFloat(key, defValue);
    }

    /**
     * Same thread rule as putInt; callers on the main thread always get false.
     */
    public static boolean putFloat(final Context context, final String key, final float value) {
        boolean result = false;
        if (Looper.getMainLooper() != Looper.myLooper()) {
            SharedPreferences sp = getSharedPreferences(context);
            result = sp.edit().putFloat(key, value).commit();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SharedPreferences sp = getSharedPreferences(context);
                    sp.edit().putFloat(key, value).commit();
                }
            }).start();
        }
        return result;
    }
}
