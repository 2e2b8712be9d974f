/*
 * Dialog button handler that holds a reference to the face registration screen but takes no action
 * when clicked.
 */
package com.baidu.liteduapp.activities;

import android.content.DialogInterface;

class CancelFaceClickListener implements DialogInterface.OnClickListener {
    final FaceRegisterActivity activity;

    CancelFaceClickListener(FaceRegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
