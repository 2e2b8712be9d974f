/*
 * Receives the choice made in a PictureTypeDialog.
 */
package com.baidu.liteduapp.dialog;

public interface PictureTypeListener {
    void onCancel();

    void onCameraClick();

    void onGalleryClick();
}
