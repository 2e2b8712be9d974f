package com.baidu.liteduapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.baidu.liteduapp.DuEyeApplication;
import com.baidu.liteduapp.dialog.PictureTypeDialog;
import com.baidu.liteduapp.dialog.PictureTypeListener;
import com.baidu.liteduapp.util.CameraIntentHelper;

/**
 * This class represent activities which will take photo or pick photo from system
 */
public abstract class PhotoActivity extends BaseActivity {
    private static final String TAG = PhotoActivity.class.getSimpleName();

    private PictureTypeDialog pictureTypeDialog;

    /**
     * Set by PhotoCaptureCallback before the camera starts, and read back in onActivityResult.
     * Kept in the instance state, so a screen re-created while the camera is in front still has it.
     */
    String photoPath = "";
    /**
     * The same temp directory that MainActivity deletes in onDestroy.
     */
    String cacheDir = DuEyeApplication.tempDir;

    private PictureTypeListener dialogListener = new PhotoCaptureCallback(this);

    /**
     * handle photo path data from intent data given by system
     */
    private String getPathFromIntent(Intent data) {
        // Returns null when the intent has no URI, the query returns no cursor or no row, or the
        // row has no data column.
        String result = null;
        Uri uri = data.getData();
        String[] proj = {MediaStore.Images.Media.DATA};

        if (uri != null) {
            Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
            if (cursor != null) {
                int columnIndex = cursor.getColumnIndex(proj[0]);
                if (cursor.moveToFirst() && columnIndex >= 0) {
                    result = cursor.getString(columnIndex);
                }
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Shows the camera or gallery chooser, unless it is already showing.
     */
    protected void showPictureTypeDialog() {
        if (null != pictureTypeDialog && !pictureTypeDialog.isShowing()) {
            pictureTypeDialog.show();
        }
    }

    protected abstract void onPhotoReady(String path);


    protected void hidePictureTypeDialog() {
        if (null != pictureTypeDialog && pictureTypeDialog.isShowing()) {
            pictureTypeDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "onActivityResult : " + requestCode + "," + resultCode);

        // Cancelled or failed results are ignored. Only the gallery request reads the intent.
        // Any other successful result reuses the photoPath set before the camera started.
        if (Activity.RESULT_OK == resultCode) {
            if (CameraIntentHelper.REQUEST_GALLERY == requestCode) {
                photoPath = getPathFromIntent(data);
            }

            Log.d(TAG, "onPhotoReady : " + photoPath);
            onPhotoReady(photoPath);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("photoPath", photoPath);
        }
        pictureTypeDialog = new PictureTypeDialog(this);
        pictureTypeDialog.setListener(dialogListener);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoPath", photoPath);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the chooser so it does not stay open behind a paused activity.
        hidePictureTypeDialog();
    }

}
