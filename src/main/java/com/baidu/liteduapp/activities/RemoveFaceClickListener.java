/*
 * Dialog confirm handler that removes the face image at the stored position from the registration
 * screen's list and refreshes that screen's adapter.
 */
package com.baidu.liteduapp.activities;

import android.content.DialogInterface;

class RemoveFaceClickListener implements DialogInterface.OnClickListener {
    final FaceRegisterActivity activity;
    private final int position;

    RemoveFaceClickListener(FaceRegisterActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The position was fixed when the dialog was built, so it refers to the list as it was
        // then.
        this.activity.facePaths.remove(this.position);
        this.activity.adapter.notifyDataSetChanged();
    }
}
