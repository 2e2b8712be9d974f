/*
 * Receives the result of a face upload and chains it into friend creation. A zero code means a
 * face token came back. The listener then shows a loading overlay and calls the friend API with
 * the user id, friend name, token and image list, and a FaceAddCallback finishes the flow. Any
 * other code re-enables the save button and shows an upload error toast.
 */
package com.baidu.liteduapp.activities;

import android.widget.Toast;

import com.baidu.liteduapp.R;
import com.baidu.liteduapp.feature.base.ResponseListener;
import com.baidu.liteduapp.http.api.FriendApi;
import com.baidu.liteduapp.util.Logger;
import com.baidu.liteduapp.views.OverlayWindow;

import java.util.List;

class FaceUploadListener implements ResponseListener {
    final FaceRegisterActivity activity;
    private final String friendName;
    private final List<String> images;

    FaceUploadListener(FaceRegisterActivity activity, String friendName, List<String> images) {
        this.activity = activity;
        this.friendName = friendName;
        this.images = images;
    }

    public void handleResult(int errorCode, String faceToken, String errorInfo) {
        Logger.warn(FaceRegisterActivity.TAG, "code : " + errorCode + ", error :" + errorInfo);
        Logger.debug(FaceRegisterActivity.TAG, faceToken);
        if (errorCode == 0) {
            OverlayWindow dialog = new OverlayWindow(this.activity);
            dialog.setIcon(R.drawable.loading);
            dialog.setCancelable(false);
            dialog.show();
            new FriendApi(this.activity).addFriend(this.activity.uid, this.friendName, faceToken, this.images, new FaceAddCallback(this, dialog));
            return;
        }
        this.activity.saveButton.setEnabled(true);
        Toast.makeText(this.activity, this.activity.getString(R.string.error_upload_image), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResponse(int errorCode, Object result, String errorInfo) {
        // The result is cast to String, so the upload has to deliver the face token as a string or
        // the cast throws.
        handleResult(errorCode, (String) result, errorInfo);
    }
}
