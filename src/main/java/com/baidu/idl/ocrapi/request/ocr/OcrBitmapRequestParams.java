/*
 * Adds a Base64 form of a bitmap, and optionally an encoded mask rectangle, to the common OCR
 * fields, with detect type "LocateRecognize", language "CHN_ENG" and no orientation flag.
 */
package com.baidu.idl.ocrapi.request.ocr;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.baidu.idl.faceapisdk.request.SDKUtil;

import java.util.Map;

public class OcrBitmapRequestParams extends BaseOcrRequestParams {
    private Bitmap image;
    private Rect mask;

    public OcrBitmapRequestParams(Bitmap _image, Rect _mask) {
        super("LocateRecognize", "CHN_ENG", false);
        image = _image;
        mask = _mask;
    }

    @Override
    public Map<String, String> getParamsMap() {
        super.getParamsMap();
        if (image != null) {
            params.put("image", SDKUtil.base64Encode(image));

            if (mask != null) {
                // The mask is encoded against the bitmap's own width and height. Without an image,
                // neither the image nor the mask field is added.
                params.put("mask", SDKUtil.MaskEncode(mask, image.getWidth(), image.getHeight()));
            }
        }
        return params;
    }
}
