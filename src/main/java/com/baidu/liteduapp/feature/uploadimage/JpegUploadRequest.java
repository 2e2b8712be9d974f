package com.baidu.liteduapp.feature.uploadimage;

import android.util.Base64;

import com.baidu.liteduapp.feature.base.ResponseListener;

/**
 * To upload a jpeg-compressed image to server, using the same protocol with {@link com.baidu.liteduapp.feature.uploadimage.Base64ImageUploadRequest}
 */
public class JpegUploadRequest extends Base64ImageUploadRequest {
    /**
     * NO_WRAP gives single-line base64, so the image form field carries no line breaks.
     */
    public JpegUploadRequest(byte[] compressedImage, ResponseListener<String> listener) {
        super(Base64.encodeToString(compressedImage, Base64.NO_WRAP), listener);
    }
}
