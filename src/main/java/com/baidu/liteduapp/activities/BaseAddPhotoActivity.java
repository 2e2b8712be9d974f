/*
 * Lets a subclass get a photo from the camera or the gallery through a chooser dialog and receive
 * its file path in onPhotoReady. The dialog is built in onCreate and closed in onPause. Its
 * callback either opens the gallery, or makes sure the image folder exists, picks a timestamped
 * file name there and launches the camera. onActivityResult then settles the path: a gallery
 * result is looked up from the returned Uri, and any other result reuses the name chosen before
 * the camera started.
 */
package com.baidu.liteduapp.activities;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
import android.util.Log;

import com.baidu.idl.faceapisdk.utils.GetImageUtil;
import com.baidu.liteduapp.DuEyeApplication;
import com.baidu.liteduapp.util.FileUtils;
import com.baidu.liteduapp.widget.PictureGetDialog;

public class BaseAddPhotoActivity extends BaseActivity {

    private static final String TAG = BaseAddPhotoActivity.class.getSimpleName();

    private PictureGetDialog mPictureDialog;

    /**
     * Camera file names are built by appending a timestamp straight onto this string, with no
     * separator added in between.
     */
    private String mFoldName = DuEyeApplication.DIR_IMAGE;

    /**
     * Path of the latest photo. It is set before the camera starts and overwritten by a gallery
     * pick, which can leave it null.
     */
    private String mFileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPictureDialog = new PictureGetDialog(this);
        mPictureDialog.setOnPictureSelectCallback(mOnPictureSelectCallback);
    }

    @Override
    protected void onPause() {
        super.onPause();
        dissmissPhotoDialog();
    }

    @Override
    protected void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
        super.onActivityResult(aRequestCode, aResultCode, aData);
        Log.d(TAG, "onActivityResult : " + aRequestCode + "," + aResultCode);
        // Every successful result reaches onPhotoReady, but only a gallery request replaces
        // mFileName, so a camera result gets the path set in onCameraClick.
        if (RESULT_OK == aResultCode) {
            if (GetImageUtil.RESULT_FROM_GALLERY == aRequestCode) {
                mFileName = getGalleryImgFilename(aData);
            }
            onPhotoReady(mFileName);
        }
    }

    protected void showPhotoDialog() {

        if (null != mPictureDialog && !mPictureDialog.isShowing()) {
            mPictureDialog.show();
        }
    }

    protected void dissmissPhotoDialog() {
        if (null != mPictureDialog && mPictureDialog.isShowing()) {
            mPictureDialog.dismiss();
        }
    }

    /**
     * Hook for subclasses that does nothing here. The path can be null when a gallery lookup found
     * no file.
     */
    protected void onPhotoReady(String aPhotoFileName) {
    }


    private PictureGetDialog.OnPictureSelectCallback mOnPictureSelectCallback
            = new PictureGetDialog.OnPictureSelectCallback() {

        @Override
        public void onCameraClick() {
            // 创建文件夹
            FileUtils.ensureDir(mFoldName);

            // 设置保存的文件名称
            mFileName = mFoldName + System.currentTimeMillis() + ".jpg";
            GetImageUtil.getImageFromCamera(BaseAddPhotoActivity.this, mFileName);
        }

        @Override
        public void onGalleryClick() {
            GetImageUtil.getImageFromGallery(BaseAddPhotoActivity.this);
        }

        @Override
        public void onCancelClick() {
        }

    };


    /**
     * Looks up the file path of the picked image in its Media.DATA column. Returns null when the
     * intent has no Uri, the query gives no cursor or no row, or the row has no Media.DATA column.
     */
    private String getGalleryImgFilename(Intent aData) {

        String filePath = null;

        // 图片选择
        Uri selectedImage = aData.getData();                    // 获得图片地址的 uri
        String[] filePathColumn = { Media.DATA };               // 创建查询规则
        // 查询我们需要的数据
        if (null != selectedImage) {
            Cursor cursor = getContentResolver()
                    .query(selectedImage, filePathColumn,
                            null, null, null);
            if (null != cursor) {

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                if (cursor.moveToFirst() && columnIndex >= 0) {
                    filePath = cursor.getString(columnIndex);
                }

                // The cursor is closed on every path once the query returned one, whether or not a
                // row was read.
                cursor.close();
            }
        }

        return filePath;
    }
}
