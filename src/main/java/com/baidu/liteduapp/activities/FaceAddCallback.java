/*
 * Handles the server reply to adding a face-registered friend. On success it closes the
 * registration screen, shows a long success toast and dismisses the loading overlay. On error it
 * re-enables the save button so the user can retry, shows the failure reason and dismisses the
 * overlay.
 */
package com.baidu.liteduapp.activities;

import android.content.Context;
import android.widget.Toast;

import com.baidu.liteduapp.R;
import com.baidu.liteduapp.feature.face.FaceApiErrorCode;
import com.baidu.liteduapp.http.core.ResponseCallback;
import com.baidu.liteduapp.views.OverlayWindow;

class FaceAddCallback extends ResponseCallback<String> {
    final FaceUploadListener parent;
    private final OverlayWindow loadingDialog;

    FaceAddCallback(FaceUploadListener parent, OverlayWindow loadingDialog) {
        this.parent = parent;
        this.loadingDialog = loadingDialog;
    }

    public void onAddSuccess(String response) {
        // The toast uses the application context because the activity is finishing on the line
        // before.
        this.parent.activity.finish();
        Toast.makeText(this.parent.activity.getApplicationContext(), this.parent.activity.getString(R.string.str_success_add_face), Toast.LENGTH_LONG).show();
        this.loadingDialog.dismiss();
    }

    @Override
    public void onError(Context context, int errorCode, String response) {
        // The save button is re-enabled on error only, so a successful add never reopens it on a
        // closing screen.
        this.parent.activity.saveButton.setEnabled(true);
        // Server code 108 is shown with the face API's no-face message instead of the raw response
        // text.
        if (errorCode == 108) {
            response = FaceApiErrorCode.getErrorMsg(FaceApiErrorCode.ERROR_TYPE_NO_FACE);
        }
        Toast.makeText(this.parent.activity, this.parent.activity.getString(R.string.str_error_add_face) + ": " + response, Toast.LENGTH_LONG).show();
        this.loadingDialog.dismiss();
    }

    @Override
    public void onSuccess(String result) {
        onAddSuccess(result);
    }
}
