/*
 * Builds parameter maps for friend operations and passes each one to the inherited request method
 * under the "friend" api group, with one act per operation. The result reaches the caller's
 * ResponseCallback, and that callback's type argument decides how the reply data is converted.
 * Each call builds a fresh map, so instances keep no per-call state.
 */
package com.baidu.liteduapp.http.api;

import android.content.Context;

import com.baidu.liteduapp.http.beans.friend.FaceCaptionResponse;
import com.baidu.liteduapp.http.beans.friend.FriendListResponse;
import com.baidu.liteduapp.http.beans.friend.FriendVerifyResponse;
import com.baidu.liteduapp.http.core.ApiClient;
import com.baidu.liteduapp.http.core.ResponseCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendApi extends ApiClient {

	public FriendApi(Context context) {
		super(context);
	}


	public void getFriendList(String uid, ResponseCallback<FriendListResponse> callback) {
		Map<String, String> reqParam = new HashMap<String, String>();
		reqParam.put("uid", uid);
		request("friend", "selcond", reqParam, callback);
	}

	public void deleteFriend(String uid, String friendId, ResponseCallback<String> callback) {
		Map<String, String> reqParam = new HashMap<String, String>();
		reqParam.put("uid", uid);
		reqParam.put("id", friendId);
		request("friend", "del", reqParam, callback);
	}

	/**
	 * Image URLs become indexed keys in list order, so two URLs yield images[0] and images[1]. A
	 * null list sends only uid, username and imageurl.
	 */
	public void addFriend(String uid, String friendName, String avatarUrl,
						  List<String> imageUrls, ResponseCallback<String> callback) {
		Map<String, String> reqParam = new HashMap<String, String>();
		reqParam.put("uid", uid);
		reqParam.put("username", friendName);
		reqParam.put("imageurl", avatarUrl);
		if(imageUrls!=null){
			int i=0;
			for(String url:imageUrls){
				reqParam.put(String.format("images[%s]",i),url);
				i++;
			}
		}
		request("friend", "add", reqParam, callback);
	}

	public void describeFace(String url, ResponseCallback<FaceCaptionResponse> callback) {
		Map<String, String> reqParam = new HashMap<String, String>();
		reqParam.put("image", url);
		request("friend", "facedesc", reqParam, callback);
	}

	public void verifyFriend(String uid, String friendId,ResponseCallback<FriendVerifyResponse> callback) {
		Map<String, String> reqParam = new HashMap<String, String>();
		reqParam.put("uid", uid);
		// The friend id is sent under the single key "images[]", not an indexed key.
		reqParam.put("images[]",friendId);
		request("friend", "verify", reqParam, callback);
	}
}
