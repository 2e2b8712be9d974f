/*
 * Reacts to account login events on the personal screen. A login start and a login error each show
 * a short toast, the error one formatted as message(code):detail. A login result posts
 * LoginSuccessRunnable to the UI thread.
 */
package com.baidu.liteduapp.activities;

import android.widget.Toast;

import com.baidu.liteduapp.R;
import com.baidu.liteduapp.account.AccountCallback;
import com.baidu.liteduapp.account.AccountInfo;

class LoginListener implements AccountCallback {
    final PersonalActivity activity;

    LoginListener(PersonalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoginStart() {
        Toast.makeText(this.activity, this.activity.getString(R.string.str_login_cancel), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLoginError(int code, String message) {
        Toast.makeText(this.activity, String.format("%s(%d):%s", this.activity.getString(R.string.str_login_error), code, message), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLoginResult(AccountInfo accountInfo, boolean result) {
        // The result flag is not checked, so every result takes this path; posting to the UI
        // thread lets the callback arrive on another thread.
        this.activity.runOnUiThread(new LoginSuccessRunnable(this));
    }
}
