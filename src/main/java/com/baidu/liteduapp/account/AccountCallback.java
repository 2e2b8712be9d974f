/*
 * Callback for a login: start, a result with account info, or an error code and message.
 */
package com.baidu.liteduapp.account;

public interface AccountCallback {

    public void onLoginStart();

    public void onLoginResult(final AccountInfo info, boolean result);
    
    public void onLoginError(final int code, final String errorMsg);

}
