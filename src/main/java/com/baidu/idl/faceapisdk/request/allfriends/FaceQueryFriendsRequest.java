/*
 * A Volley request that posts the "Verify" JSON-RPC call to URLConfig.URL_FACE_API. The bitmap is
 * not encoded until getBody runs. postparams is the same object the envelope passed to super holds
 * in its params list, so the image written here is part of the envelope.
 */
package com.baidu.idl.faceapisdk.request.allfriends;

import android.graphics.Bitmap;

import com.android.volley.AuthFailureError;
import com.baidu.idl.faceapisdk.request.SDKUtil;
import com.baidu.idl.faceapisdk.request.base.RequestBase;
import com.baidu.idl.faceapisdk.request.base.ResponseListener;
import com.baidu.liteduapp.URLConfig;

import java.util.ArrayList;

public class FaceQueryFriendsRequest extends RequestBase<SofaFaceQueryFriendsParams, SofaFaceQueryFriendsResponse> {

	private SofaFaceQueryFriendsParams.FaceQueryFriendsParams postparams;
	private Bitmap mBmp;

	public FaceQueryFriendsRequest(Bitmap bmp, SofaFaceQueryFriendsParams.FaceQueryFriendsParams _postparams,
			ResponseListener<SofaFaceQueryFriendsResponse> listener) {
		super(URLConfig.URL_FACE_API, new SofaFaceQueryFriendsParams(_postparams), SofaFaceQueryFriendsResponse.class,
				listener);
		mBmp = bmp;
		postparams = _postparams;
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		// A fresh list on each call means repeated getBody calls never pile up duplicate images.
		postparams.images = new ArrayList<String>();
		// The full bitmap is JPEG-encoded without downscaling.
		postparams.images.add(SDKUtil.base64Encode(mBmp));
		return super.getBody();
	}
}
