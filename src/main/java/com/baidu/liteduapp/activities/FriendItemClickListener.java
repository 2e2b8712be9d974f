/*
 * Opens a confirmation dialog when a friend row is tapped. The message names the friend by its
 * username after trimAfterColon. Confirm passes the friend and its row position to
 * DeleteFriendConfirmListener, and cancel takes no action.
 */
package com.baidu.liteduapp.activities;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.liteduapp.R;
import com.baidu.liteduapp.http.beans.friend.FriendListResponse;

class FriendItemClickListener implements AdapterView.OnItemClickListener {
    final FacesActivity activity;

    FriendItemClickListener(FacesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        FriendListResponse.OneFriend friend = this.activity.friends.get(position);
        String name = this.activity.trimAfterColon(friend.username);
        // The message resource is used as a format pattern that takes the trimmed name as its
        // argument.
        builder.setMessage(String.format(this.activity.getString(R.string.str_face_item_delete), name));
        builder.setPositiveButton(this.activity.getString(R.string.str_confirm), new DeleteFriendConfirmListener(this, friend, position));
        builder.setNegativeButton(this.activity.getString(R.string.str_cancel), new CancelDeleteListener(this));
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
