/*
 * Sends a face registration in the Sofa protocol. The caller's FaceRegisterParams are wrapped in a
 * SofaFaceRegisterParams body, and the bitmaps are held aside until getBody. That method
 * base64-encodes each bitmap into the params' images list, then hands off to RequestBase.getBody.
 */
package com.baidu.idl.faceapisdk.request.register;

import android.graphics.Bitmap;

import com.android.volley.AuthFailureError;
import com.baidu.idl.faceapisdk.request.SDKUtil;
import com.baidu.idl.faceapisdk.request.base.RequestBase;
import com.baidu.idl.faceapisdk.request.base.ResponseListener;
import com.baidu.liteduapp.URLConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Sofa 人脸注册，走的是sofa 协议
 *
 */
public class FaceRegisterRequest extends RequestBase<SofaFaceRegisterParams, SofaFaceRegisterResponse>{

    /**
     * This is the same object stored inside the Sofa wrapper, so filling its images here changes
     * what the body carries.
     */
    private SofaFaceRegisterParams.FaceRegisterParams postparams;
    
    List<Bitmap> mList  = new ArrayList<Bitmap>();

    public FaceRegisterRequest(Bitmap bmp, SofaFaceRegisterParams.FaceRegisterParams postparams, ResponseListener<SofaFaceRegisterResponse> listener) {
        super(URLConfig.URL_FACE_API, new SofaFaceRegisterParams(postparams), SofaFaceRegisterResponse.class, listener);
        this.postparams = postparams;
        mList.add(bmp);
    }
    
    public FaceRegisterRequest(List<Bitmap> list, SofaFaceRegisterParams.FaceRegisterParams postparams, ResponseListener<SofaFaceRegisterResponse> listener) {
        super(URLConfig.URL_FACE_API, new SofaFaceRegisterParams(postparams), SofaFaceRegisterResponse.class, listener);
        this.postparams = postparams;
        // The caller's list is kept as passed, not copied, so later changes to it reach the
        // encoded body.
        mList = list;
    }

    
    @Override
    public byte[] getBody() throws AuthFailureError {//获取请求参数
        // Clearing first stops a repeated getBody call from adding the images again, so two
        // bitmaps give two entries each time, not four.
        postparams.images.clear();
        for (Bitmap bmp : mList) {
            postparams.images.add(SDKUtil.base64Encode(bmp));
        }
        return super.getBody();
    }


}
