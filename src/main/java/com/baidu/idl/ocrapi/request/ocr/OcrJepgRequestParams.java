/*
 * Adds image bytes given by the caller, Base64-encoded as they are, plus an optional mask, to the
 * common OCR fields. The bytes are not decoded here, so the mask is encoded with the width and
 * height passed in.
 */
package com.baidu.idl.ocrapi.request.ocr;

import android.graphics.Rect;
import android.util.Base64;

import com.baidu.idl.ocrapi.util.SDKUtil;

import java.util.Map;

public class OcrJepgRequestParams extends BaseOcrRequestParams {
    byte[] image;
    Rect mask;
    int width, height;

    public OcrJepgRequestParams(byte[] _image, Rect _mask, int _width, int _height) {
        super("LocateRecognize", "CHN_ENG", false);
        image = _image;
        mask = _mask;
        width = _width;
        height = _height;
    }

    @Override
    public Map<String, String> getParamsMap() {
        super.getParamsMap();
        if (image != null) {
            // NO_WRAP leaves out line breaks, so the value is one unbroken Base64 string.
            params.put("image", Base64.encodeToString(image, Base64.NO_WRAP));

            if (mask != null) {
                params.put("mask", SDKUtil.MaskEncode(mask, width, height));
            }
        }
        return params;
    }
}
