/*
 * Runnable that commits one int to the shared preferences file on whichever thread runs it.
 * SharedPrefs.putInt starts it on a new thread when called from the main thread.
 */
package com.baidu.liteduapp.util;

import android.content.Context;

class PutIntTask implements Runnable {
    private final Context context;
    private final String key;
    private final int value;

    PutIntTask(Context context, String key, int value) {
        this.context = context;
        this.key = key;
        this.value = value;
    }

    public void run() {
        SharedPrefs.getPrefs(context).edit().putInt(key, value).commit();
    }
}
