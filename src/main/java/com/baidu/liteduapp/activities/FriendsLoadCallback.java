/*
 * Handles the server reply to loading the friend list. On success it replaces the activity's
 * friends with the returned list and refreshes the adapter. On error it runs the base class's
 * error handling. The loading overlay is dismissed in both cases.
 */
package com.baidu.liteduapp.activities;

import android.content.Context;

import com.baidu.liteduapp.http.beans.friend.FriendListResponse;
import com.baidu.liteduapp.http.core.ResponseCallback;
import com.baidu.liteduapp.views.OverlayWindow;

class FriendsLoadCallback extends ResponseCallback<FriendListResponse> {
    final FacesActivity activity;
    private final OverlayWindow loadingDialog;

    FriendsLoadCallback(FacesActivity activity, OverlayWindow loadingDialog) {
        this.activity = activity;
        this.loadingDialog = loadingDialog;
    }

    public void onFriendsLoaded(FriendListResponse response) {
        // A null friendlist leaves the current list untouched; the overlay is dismissed either way.
        if (response.friendlist != null) {
            // Clearing and refilling in place keeps the same list object that the adapter reads
            // from.
            this.activity.friends.clear();
            this.activity.friends.addAll(response.friendlist);
            this.activity.adapter.notifyDataSetChanged();
        }
        this.loadingDialog.dismiss();
    }

    @Override
    public void onError(Context context, int errorCode, String response) {
        super.onError(context, errorCode, response);
        this.loadingDialog.dismiss();
    }

    @Override
    public void onSuccess(FriendListResponse result) {
        onFriendsLoaded(result);
    }
}
