/*
 * Negative-button handler for the delete-friend dialog; it takes no action, so the dialog closes
 * and the friend stays listed.
 */
package com.baidu.liteduapp.activities;

import android.content.DialogInterface;

class CancelDeleteListener implements DialogInterface.OnClickListener {
    final FriendItemClickListener parent;

    CancelDeleteListener(FriendItemClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
