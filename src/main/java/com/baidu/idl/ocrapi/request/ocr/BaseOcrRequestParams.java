/*
 * Builds the form fields shared by every OCR request: device, app id, client IP, encoding,
 * detection and language types, a request id and an optional orientation flag. Subclasses call
 * getParamsMap first and then add image fields to the same map.
 */
package com.baidu.idl.ocrapi.request.ocr;

import com.baidu.idl.ocrapi.OcrManager;
import com.baidu.idl.ocrapi.util.SDKUtil;

import java.util.Hashtable;
import java.util.Map;

public class BaseOcrRequestParams {
    public String detecttype; // LocateRecognize
    public String languagetype; // CHN_ENG
    public boolean imgDirection; //true, false
    /**
     * Hashtable rejects null values, so a null detecttype, languagetype or app id makes put throw
     * NullPointerException. The map lives across calls, so keys from earlier calls remain.
     */
    protected Map<String, String> params = new Hashtable<String, String>();

    public BaseOcrRequestParams(String _detecttype, String _languagetype, boolean _imgDirection) {
        detecttype = _detecttype;
        languagetype = _languagetype;
        imgDirection = _imgDirection;
    }

    public Map<String, String> getParamsMap() {
        params.put("fromdevice", "android");
        params.put("appid", OcrManager.sAppid);
        params.put("clientip", SDKUtil.getIPAddress());
        params.put("encoding", "1");
        params.put("detecttype", detecttype);
        params.put("type", "st_ocrapi");
        params.put("version", "1.0.0");
        params.put("languagetype", languagetype);
        // The current time in milliseconds is followed by the app id, e.g. 123 and "app" give
        // "123app", so each call gives a new id.
        String queryid = String.valueOf(System.currentTimeMillis()) + OcrManager.sAppid;
        params.put("queryid", queryid);
        if (imgDirection) {
            params.put("imgDirection", "setImgDirFlag");
        }
        return params;
    }

}
