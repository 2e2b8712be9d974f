/*
 * Handles the server reply to a friend deletion. On success it removes the row at the stored
 * position from the faces screen's list and refreshes the list view. On error it shows a short
 * toast that joins a fixed failure message with the server text. In both cases it dismisses the
 * loading overlay opened before the request.
 */
package com.baidu.liteduapp.activities;

import android.content.Context;
import android.widget.Toast;

import com.baidu.liteduapp.R;
import com.baidu.liteduapp.http.core.ResponseCallback;
import com.baidu.liteduapp.views.OverlayWindow;

class DeleteFriendCallback extends ResponseCallback<String> {
    final DeleteFriendConfirmListener parent;
    private final int position;
    private final OverlayWindow loadingDialog;

    DeleteFriendCallback(DeleteFriendConfirmListener parent, int position, OverlayWindow loadingDialog) {
        this.parent = parent;
        this.position = position;
        this.loadingDialog = loadingDialog;
    }

    public void onDeleteSuccess(String response) {
        // The index was captured when the row was tapped, and the faces screen's list is reached
        // through the confirm listener and the item-click listener.
        this.parent.parent.activity.friends.remove(this.position);
        this.parent.parent.activity.adapter.notifyDataSetChanged();
        this.loadingDialog.dismiss();
    }

    @Override
    public void onError(Context context, int errorCode, String response) {
        Toast.makeText(this.parent.parent.activity, this.parent.parent.activity.getString(R.string.str_error_del_friends_item) + "," + response, Toast.LENGTH_SHORT).show();
        this.loadingDialog.dismiss();
    }

    @Override
    public void onSuccess(String result) {
        onDeleteSuccess(result);
    }
}
