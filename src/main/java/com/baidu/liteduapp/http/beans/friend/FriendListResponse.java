/*
 * Gson target for the friend list reply, with one entry per friend and every field held as a
 * string.
 */
package com.baidu.liteduapp.http.beans.friend;

import java.util.List;

public class FriendListResponse {

	public List<OneFriend> friendlist;

	public static class OneFriend {

		public String id;
		public String uid;
		public String username;
		public String imageurl;
		public String itime;
	}
}
