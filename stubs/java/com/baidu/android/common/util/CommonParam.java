/*
 * Stand-in for the Baidu common library's device parameters (com.baidu.android.common.util.CommonParam).
 * The CUID is the device's Settings.Secure.ANDROID_ID; where the device has none, a random id is
 * made once and kept in the app's preferences, so the value stays the same.
 */
package com.baidu.android.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public final class CommonParam {
    private CommonParam() {
    }

    public static synchronized String getCUID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences prefs = context.getSharedPreferences("common_param", Context.MODE_PRIVATE);
        id = prefs.getString("cuid", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("cuid", id).apply();
        }
        return id;
    }
}
