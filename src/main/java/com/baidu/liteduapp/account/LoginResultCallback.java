/*
 * Callback for a login outcome: a bduss string on success, or a failure reason.
 */
package com.baidu.liteduapp.account;

public interface LoginResultCallback {
    void onLoginSuccess(String bduss);
    void onLoginFailed(String reason);
}
