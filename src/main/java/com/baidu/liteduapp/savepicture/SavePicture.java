/*
 * Feature that writes a JPEG byte array unchanged to a new file under liteduapp/camera on external
 * storage, named by the current time in milliseconds. After the write it reports a success message
 * through the callback. The Bitmap overload only resets the cancel flag and saves nothing.
 * Failures are printed and the callback is not called, so a caller gets no result on failure.
 */
package com.baidu.liteduapp.savepicture;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;

import com.baidu.liteduapp.feature.OnResultCallback;
import com.baidu.liteduapp.featurebase.FeatureBase;
import com.baidu.liteduapp.featurebase.FeatureResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SavePicture extends FeatureBase {

    private String mFoldName = "";

    public SavePicture() {
        super();
        // The trailing slash lets file names be appended directly.
        mFoldName = Environment.getExternalStorageDirectory() + "/liteduapp/camera/";
    }

    @Override
    public void process(Bitmap bmp, Bundle bundle, OnResultCallback callback) {
        super.process(bmp, bundle, callback);
    }

    @Override
    public void process(byte[] jpegPic, Bundle bundle, OnResultCallback callback) {

        super.process(jpegPic, bundle, callback);
        
        File folder = new File(mFoldName);
        if (!folder.exists()) {
            // If the folder cannot be made, opening the stream below throws FileNotFoundException,
            // which is caught.
            folder.mkdirs();
        }
        
        // Example: at 1500000000000 ms the file is .../camera/1500000000000.jpg, so two saves
        // within the same millisecond get the same name.
        File jpegFile = new File(mFoldName + System.currentTimeMillis() + ".jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(jpegFile);
            fos.write(jpegPic);
            fos.flush();

            FeatureResult result = new FeatureResult();
            result.content = "保存图片成功!";
            // The callback runs before the stream is closed in the finally block.
            callback.onResult(result,bundle);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

}
