/*
 * Runnable that commits one boolean to the shared preferences file on whichever thread runs it.
 * SharedPrefs.putBoolean starts it on a new thread when called from the main thread.
 */
package com.baidu.liteduapp.util;

import android.content.Context;

class PutBooleanTask implements Runnable {
    private final Context context;
    private final String key;
    private final boolean value;

    PutBooleanTask(Context context, String key, boolean value) {
        this.context = context;
        this.key = key;
        this.value = value;
    }

    public void run() {
        SharedPrefs.getPrefs(context).edit().putBoolean(key, value).commit();
    }
}
