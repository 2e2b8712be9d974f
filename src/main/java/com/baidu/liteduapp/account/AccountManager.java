package com.baidu.liteduapp.account;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.liteduapp.R;

import signin.SignInService;

/**
 * Keeps the signed-in account, across restarts, in the private "account" preferences.
 */
public class AccountManager {
    private static AccountManager sInstance;
    private final SharedPreferences prefs;
    private AccountInfo account;

    /**
     * The user id of the signed-in account, as the video service names it.
     */
    public static class UserInfo {
        public String userId;
    }

    private AccountManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("account", Context.MODE_PRIVATE);
        if (prefs.contains("uid")) {
            account = new AccountInfo();
            account.uid = prefs.getString("uid", null);
            account.username = prefs.getString("username", null);
            account.accessToken = prefs.getString("token", null);
            account.expiresAt = prefs.getLong("expires", 0);
        }
    }

    public static synchronized AccountManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AccountManager(context);
        }
        return sInstance;
    }

    /**
     * Starts a sign-in; callback hears its start, then its result or error.
     */
    public void login(Activity activity, final AccountCallback callback) {
        callback.onLoginStart();
        SignInService.signIn(new SignInService.Callback() {
            @Override
            public void onSignedIn(String uid, String username, String accessToken, long expiresAt) {
                AccountInfo info = new AccountInfo();
                info.uid = uid;
                info.username = username;
                info.accessToken = accessToken;
                info.expiresAt = expiresAt;
                account = info;
                prefs.edit().putString("uid", uid).putString("username", username)
                        .putString("token", accessToken).putLong("expires", expiresAt).commit();
                callback.onLoginResult(info, true);
            }

            @Override
            public void onError(int code, String message) {
                callback.onLoginError(code, message);
            }
        });
    }

    public void logout() {
        account = null;
        prefs.edit().clear().commit();
    }

    public boolean isLogin() {
        return account != null;
    }

    public boolean isSessionValid() {
        return account != null && System.currentTimeMillis() < account.expiresAt;
    }

    /**
     * Signed out, an account with no uid and no token: the screens read it directly.
     */
    public AccountInfo getAccountInfo() {
        return account != null ? account : new AccountInfo();
    }

    /**
     * The sign-in service gives no portrait, so the app's default portrait stands for it.
     */
    public String getPortraitUrl() {
        return "drawable://" + R.drawable.default_portrait;
    }

    public UserInfo getUserInfo() {
        UserInfo info = new UserInfo();
        info.userId = account == null ? null : account.uid;
        return info;
    }
}
