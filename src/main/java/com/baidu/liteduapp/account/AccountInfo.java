package com.baidu.liteduapp.account;

/**
 * The signed-in account.
 */
public class AccountInfo {
    public String uid;
    public String username;
    String accessToken;
    /** End of the session, in milliseconds since the epoch. */
    long expiresAt;

    public String getAccessToken() {
        return accessToken;
    }
}
