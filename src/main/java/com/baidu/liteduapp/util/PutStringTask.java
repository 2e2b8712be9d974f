/*
 * Runnable that commits one string to the shared preferences file on whichever thread runs it.
 * SharedPrefs.putString starts it on a new thread when called from the main thread.
 */
package com.baidu.liteduapp.util;

import android.content.Context;

class PutStringTask implements Runnable {
    private final Context context;
    private final String key;
    private final String value;

    PutStringTask(Context context, String key, String value) {
        this.context = context;
        this.key = key;
        this.value = value;
    }

    public void run() {
        SharedPrefs.getPrefs(context).edit().putString(key, value).commit();
    }
}
