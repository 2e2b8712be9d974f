/*
 * Handles chooser taps: gallery starts a picker, and camera first stores a new file path.
 */
package com.baidu.liteduapp.activities;

import com.baidu.liteduapp.dialog.PictureTypeListener;
import com.baidu.liteduapp.util.CameraIntentHelper;
import com.baidu.liteduapp.util.FileUtil;

class PhotoCaptureCallback implements PictureTypeListener {
    final PhotoActivity activity;

    PhotoCaptureCallback(PhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGalleryClick() {
        CameraIntentHelper.pickFromGallery(activity);
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onCameraClick() {
        FileUtil.makeDirs(activity.cacheDir);
        // The path is saved on the activity before launching, because onActivityResult reuses it.
        // cacheDir must end in a separator; for example, "/tmp/" gives "/tmp/12345.jpg".
        activity.photoPath = activity.cacheDir + System.currentTimeMillis() + ".jpg";
        CameraIntentHelper.takePhoto(activity, activity.photoPath);
    }
}
