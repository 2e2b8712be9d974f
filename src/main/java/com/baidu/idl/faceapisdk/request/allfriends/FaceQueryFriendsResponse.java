/*
 * Result of the group verify call: error number and message, a user name with its score, and a map
 * of string keys to float scores.
 */
package com.baidu.idl.faceapisdk.request.allfriends;

import java.util.HashMap;

public class FaceQueryFriendsResponse {
	public String errmsg;
	public String username;
	public int errnum;
	public float score;	
	public HashMap<String,Float> reslist;
		
	@Override
	public String toString() {
		return "FaceQueryFriendsResponse [errmsg=" + errmsg + ", username=" + username + ", errnum=" + errnum
				+ ", score=" + score + ", reslist=" + reslist + "]";
	}
}
