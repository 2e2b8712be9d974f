/*
 * Runs on the UI thread after login to show a success toast and have the personal screen refresh
 * its user info.
 */
package com.baidu.liteduapp.activities;

import android.widget.Toast;

import com.baidu.liteduapp.R;

class LoginSuccessRunnable implements Runnable {
    final LoginListener listener;

    LoginSuccessRunnable(LoginListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        Toast.makeText(this.listener.activity, this.listener.activity.getString(R.string.str_login_success), Toast.LENGTH_SHORT).show();
        this.listener.activity.refreshUserInfo();
    }
}
