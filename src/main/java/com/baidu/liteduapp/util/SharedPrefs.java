/*
 * Wraps the single "eyeconfig" SharedPreferences file, opened on first use and cached in a static
 * field. Reads run on the caller's thread. The put methods commit synchronously off the main
 * thread; on the main thread they hand the write to a new thread running a Put task and return
 * before it lands.
 */
package com.baidu.liteduapp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

public class SharedPrefs {
	
	/**
	 * Set by the first getPrefs call; context arguments passed after that are not used to open the
	 * file.
	 */
	private static SharedPreferences prefs = null;

    public static int getInt(Context context, String key, int def) {
        return getPrefs(context).getInt(key, def);
    }

    public static String getString(Context context, String key, String def) {
        return getPrefs(context).getString(key, def);
    }

    public static void remove(Context context, String key) {
        // Unlike the put methods, remove commits on the calling thread, even on the main one.
        getPrefs(context).edit().remove(key).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return getPrefs(context).getBoolean(key, def);
    }

    /**
     * The lock makes the lazy open happen only once when threads race; the context of the first
     * caller is the one used.
     */
    static SharedPreferences getPrefs(Context context) {
        synchronized (SharedPrefs.class) {

            if (prefs == null) {
                prefs = context.getSharedPreferences("eyeconfig", Context.MODE_PRIVATE);
            }

            return prefs;
        }
    }

    /**
     * Off the main thread, returns commit's result. On the main thread, the write goes to a
     * PutIntTask on a new thread and false is returned at once, whether or not the write later
     * succeeds.
     */
    public static boolean putInt(Context context, String key, int value) {
        boolean ret = false;

        // Looper.myLooper is null on a plain thread, which differs from the main looper, so such
        // threads take the synchronous path.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            ret = getPrefs(context).edit().putInt(key, value).commit();
        } else {
            new Thread(new PutIntTask(context, key, value)).start();
        }

        return ret;
    }

    /**
     * Same threading rule and return value as putInt.
     */
    public static boolean putString(Context context, String key, String value) {
        boolean ret = false;

        if (Looper.getMainLooper() != Looper.myLooper()) {
            ret = getPrefs(context).edit().putString(key, value).commit();
        } else {
            new Thread(new PutStringTask(context, key, value)).start();
        }

        return ret;
    }

    /**
     * Same threading rule and return value as putInt.
     */
    public static boolean putBoolean(Context context, String key, boolean value) {
        boolean ret = false;

        if (Looper.getMainLooper() != Looper.myLooper()) {
            ret = getPrefs(context).edit().putBoolean(key, value).commit();
        } else {
            new Thread(new PutBooleanTask(context, key, value)).start();
        }

        return ret;
    }
		
}
