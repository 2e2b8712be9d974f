/*
 * Gson target for a verification reply: matched username, score and error fields.
 */
package com.baidu.liteduapp.http.beans.friend;

public class FriendVerifyResponse {

	public String username;
	public float score;
	public int errnum;
	public String errmsg;

}
