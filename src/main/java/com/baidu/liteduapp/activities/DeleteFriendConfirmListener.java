/*
 * Runs when the user confirms deleting a friend. It shows a loading overlay, then asks the friend
 * API to delete that friend's id for the current user. The overlay and row position go to the
 * callback, which later updates the list and closes the overlay.
 */
package com.baidu.liteduapp.activities;

import android.content.DialogInterface;

import com.baidu.liteduapp.R;
import com.baidu.liteduapp.http.api.FriendApi;
import com.baidu.liteduapp.http.beans.friend.FriendListResponse;
import com.baidu.liteduapp.views.OverlayWindow;

class DeleteFriendConfirmListener implements DialogInterface.OnClickListener {
    final FriendItemClickListener parent;
    private final FriendListResponse.OneFriend friend;
    private final int position;

    DeleteFriendConfirmListener(FriendItemClickListener parent, FriendListResponse.OneFriend friend, int position) {
        this.parent = parent;
        this.friend = friend;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        OverlayWindow loadingDialog = new OverlayWindow(this.parent.activity);
        loadingDialog.setIcon(R.drawable.loading);
        // Because the overlay cannot be cancelled, the user cannot dismiss it while the request
        // runs; only the callback closes it.
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        new FriendApi(this.parent.activity).deleteFriend(this.parent.activity.uid, this.friend.id, new DeleteFriendCallback(this, this.position, loadingDialog));
    }
}
