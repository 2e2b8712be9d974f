/*
 * Fetches one group's friends from two sources at once, the app's own friend service and the face
 * library, and keeps each result in a field. Both callbacks mark their source as arrived and then
 * call check, because the replies can come back in either order. check does its work only after
 * both flags are set and both collections are non-null. It compares each face-library name with
 * pid followed directly by a friend-service username. For example, pid "g1" and username "Ann"
 * give "g1Ann".
 */
package com.baidu.idl.faceapisdk;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.baidu.idl.faceapisdk.request.allfriends.FaceQueryFriendsRequest;
import com.baidu.idl.faceapisdk.request.allfriends.SofaFaceQueryFriendsParams;
import com.baidu.idl.faceapisdk.request.allfriends.SofaFaceQueryFriendsResponse;
import com.baidu.idl.faceapisdk.request.base.ResponseListener;
import com.baidu.idl.faceapisdk.request.friend.FriendItem;
import com.baidu.idl.faceapisdk.request.friend.QueryAllFriendsRequest;
import com.baidu.idl.faceapisdk.request.friend.QueryAllFriendsResponse;
import com.baidu.idl.faceapisdk.request.friend.QueryFriendParams;
import com.baidu.liteduapp.DuEyeApplication;
import com.baidu.liteduapp.R;

import java.util.ArrayList;
import java.util.HashMap;

public class FaceFriendsCheck {
    /**
     * Each flag is set as soon as its reply arrives, even a failed one, so check also needs the
     * matching collection to be non-null.
     */
    private boolean isGetFaceServer = false;
    private boolean isGetMyServer = false;
    private ArrayList<FriendItem> mMyServer;
    private HashMap<String, Float> mFaceServer;

    /**
     * Both requests are enqueued back to back without waiting; neither finishes before this method
     * returns.
     */
    public void checkFriends(Context context, String pid) {
        getServerFriends(context, pid);
        getAllFriends(context, pid);
    }

    private void check(String pid) {
        if (isGetMyServer && isGetFaceServer && mFaceServer != null && mMyServer != null) {
            for (String faceName : mFaceServer.keySet()) {
                for (FriendItem item : mMyServer) {
                    if (faceName.equals(pid + item.username)) {
                        break;
                    }
                }
            }

        }
    }

    public void getServerFriends(Context context, final String pid) {
        QueryFriendParams params = new QueryFriendParams();
        params.uid = pid;
        QueryAllFriendsRequest request = new QueryAllFriendsRequest(params, new ResponseListener<QueryAllFriendsResponse>() {
            @Override
            public void onResponse(int code, QueryAllFriendsResponse response, String error) {
                Log.e("TTT", "code :" + code + ", error ");
                Log.e("TTT", "response : " + response);
                isGetMyServer = true;
                // On failure or a null response, mMyServer keeps its earlier value and check is
                // not called from this reply.
                if (code == 0 && response != null) {
                    mMyServer = response.result;
                    check(pid);
                }
            }
        });
        DuEyeApplication.getRequestQueue().add(request);
    }

    public void getAllFriends(Context context, final String pid) {
        SofaFaceQueryFriendsParams.FaceQueryFriendsParams params
                = new SofaFaceQueryFriendsParams.FaceQueryFriendsParams();
        params.groupid = pid;

        // The query is sent with a bitmap decoded from a bundled drawable; the group id in params
        // selects the faces.
        FaceQueryFriendsRequest request = new FaceQueryFriendsRequest(
                BitmapFactory.decodeResource(context.getResources(), R.drawable.fanbingbing), params,
                new ResponseListener<SofaFaceQueryFriendsResponse>() {
                    @Override
                    public void onResponse(int code, SofaFaceQueryFriendsResponse response, String error) {
                        isGetFaceServer = true;
                        if (code == 0 && response != null && response.result != null
                                && response.result._ret != null) {
                            // The reply maps face usernames to Float values; a reply without
                            // result or _ret leaves mFaceServer as it was.
                            mFaceServer = response.result._ret.reslist;
                            check(pid);
                        }
                    }
                });
        DuEyeApplication.getRequestQueue().add(request);
    }
}
