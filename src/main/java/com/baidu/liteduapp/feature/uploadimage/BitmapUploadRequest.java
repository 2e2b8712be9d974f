package com.baidu.liteduapp.feature.uploadimage;

import android.graphics.Bitmap;

import com.baidu.liteduapp.feature.base.ResponseListener;
import com.baidu.liteduapp.util.ImageUtil;

/**
 * To upload a bitmap to server, using the same protocol with  {@link com.baidu.liteduapp.feature.uploadimage.JpegUploadRequest}
 * But this request could change the image quality to reduce the size.
 */
public class BitmapUploadRequest extends JpegUploadRequest {
    /**
     * Re-encodes the bitmap as JPEG at the given quality before upload. A lower quality gives a
     * smaller request body.
     */
    public BitmapUploadRequest(Bitmap image, int quality, ResponseListener<String> listener) {
        super(ImageUtil.compressToJpeg(image, quality), listener);
    }
}
