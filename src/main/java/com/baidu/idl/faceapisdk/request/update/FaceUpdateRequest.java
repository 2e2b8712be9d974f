package com.baidu.idl.faceapisdk.request.update;

import android.graphics.Bitmap;

import com.android.volley.AuthFailureError;
import com.baidu.idl.faceapisdk.request.SDKUtil;
import com.baidu.idl.faceapisdk.request.base.RequestBase;
import com.baidu.idl.faceapisdk.request.base.ResponseListener;
import com.baidu.idl.faceapisdk.request.update.SofaFaceUpdateParams.FaceUpdateParams;
import com.baidu.liteduapp.URLConfig;

/**
 * Update request: the bitmap is base64-encoded into the images list only when Volley asks for the
 * body, not at construction.
 */
public class FaceUpdateRequest extends RequestBase<SofaFaceUpdateParams, SofaFaceUpdateResponse>{
    private FaceUpdateParams postparams;
    private Bitmap mBmp;

    public FaceUpdateRequest(Bitmap bmp,
            FaceUpdateParams _postparams,
            ResponseListener<SofaFaceUpdateResponse> listener) {
        super(URLConfig.URL_FACE_API, new SofaFaceUpdateParams(_postparams),
                SofaFaceUpdateResponse.class, listener);
        // Same object that was placed in SofaFaceUpdateParams, so images added here end up in the
        // serialized params.
        this.postparams = _postparams;
        this.mBmp = bmp;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // Encodes the full bitmap passed in; any downscaling has to happen before the request is
        // built. A repeated call (a retry) sends the one image again, not a second copy.
        postparams.images.clear();
        postparams.images.add(SDKUtil.base64Encode(mBmp));
        return super.getBody();
    }

}
