/*
 * Builds a face-verify request to URLConfig.URL_FACE_API from already-encoded JPEG bytes and a
 * FaceVerifyParams, and parses the reply into SofaFaceVerifyResponse for the listener. The picture
 * is attached only when the body is built: getBody puts its Base64 text into the params object,
 * which the SofaFaceVerifyParams wrapper also holds, before the base class serializes it.
 */
package com.baidu.idl.faceapisdk.request.verify;

import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.baidu.idl.faceapisdk.request.base.RequestBase;
import com.baidu.idl.faceapisdk.request.base.ResponseListener;
import com.baidu.idl.faceapisdk.request.verify.SofaFaceVerifyParams.FaceVerifyParams;
import com.baidu.liteduapp.URLConfig;

import java.util.ArrayList;

public class FaceVerifyRequest extends RequestBase<SofaFaceVerifyParams, SofaFaceVerifyResponse>{
    private FaceVerifyParams postparams;
    private byte[] jpegPic;

    public FaceVerifyRequest(byte[] jpegPic,
            FaceVerifyParams _postparams,
            ResponseListener<SofaFaceVerifyResponse> listener) {
        super(URLConfig.URL_FACE_API, new SofaFaceVerifyParams(_postparams),
                SofaFaceVerifyResponse.class, listener);
        this.jpegPic = jpegPic;
        this.postparams = _postparams;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // A fresh list on each call keeps a repeated getBody to one image, and NO_WRAP keeps line
        // breaks out of the Base64 text.
        postparams.images = new ArrayList<String>();
        postparams.images.add(Base64.encodeToString(jpegPic, Base64.NO_WRAP));
        return super.getBody();
    }

}
