/*
 * Sends a captured image to a recognition service and turns the reply into one short description
 * of a garment. process encodes the bytes as Base64 and passes them to RecognizeApi along with a
 * MyListener that carries the request params and result callback. When the reply arrives, the
 * listener ignores it if the feature was canceled. Otherwise it builds the description with
 * getDescByData and reports it, or reports an error if the description is empty.
 */
package com.baidu.liteduapp.feature.clouthes;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.baidu.liteduapp.DuEyeApplication;
import com.baidu.liteduapp.R;
import com.baidu.liteduapp.feature.OnResultCallback;
import com.baidu.liteduapp.feature.base.FeatureBase;
import com.baidu.liteduapp.feature.base.FeatureProcessParams;
import com.baidu.liteduapp.feature.base.FeatureResult;
import com.baidu.liteduapp.http.core.ResponseCallback;
import com.baidu.liteduapp.http.api.RecognizeApi;
import com.baidu.liteduapp.http.beans.recognize.ClothesRecognizeResponse;

public class ClothesFeature extends FeatureBase {

    @Override
    public void process(byte[] data, FeatureProcessParams params, OnResultCallback callback) {
    	super.process(data, params, callback);
        // NO_WRAP yields a single-line Base64 string with no inserted newline characters.
        String encode = Base64.encodeToString(data, Base64.NO_WRAP);
        RecognizeApi api = new RecognizeApi(DuEyeApplication.getInstance());
        api.recognize(encode, new MyListener(this, params, callback));
    }

    /**
     * Builds the phrase as colour, then gender word, then garment, e.g. color "红色", gender
     * "female", clothes "连衣裙" gives "红色女士连衣裙". It returns "" if the result, its clothes part or
     * the clothes text is missing or empty, or the clothes text is "非服饰". Colour and gender are
     * optional, and a gender other than "male" or "female" adds nothing.
     */
    final String getDescByData(ClothesRecognizeResponse result) {
        StringBuilder builder = new StringBuilder();
        if (result != null) {
            if (result.clothes != null) {
                String clothes = result.clothes.data;
                if (!TextUtils.isEmpty(clothes) && !clothes.equals("非服饰")) {
                    if (result.color != null) {
                        String color = result.color.data;
                        if (!TextUtils.isEmpty(color)) {
                            builder.append(color);
                        }
                    }
                    if (result.gender != null) {
                        String gender = result.gender.data;

                        if (!TextUtils.isEmpty(gender)) {
                            if (gender.equals("male")) {
                                builder.append("男士");
                            } else if (gender.equals("female")) {
                                builder.append("女士");
                            }
                        }
                    }

                    builder.append(clothes);
                }
            }
        }
        return builder.toString();
    }

    static class MyListener extends ResponseCallback<ClothesRecognizeResponse> {
    	private FeatureProcessParams params;
    	private OnResultCallback callback;
    	final ClothesFeature feature;

    	public MyListener(ClothesFeature feature, FeatureProcessParams params, OnResultCallback c) {
    		this.feature = feature;
    		this.params = params;
    		callback = c;
    	}

    	@Override
    	public void onError(Context context, int code, String message) {
    		// A canceled feature drops the reply, so the callback is never reached.
    		if(feature.isCanceled()) return;
    		if(callback != null) {
    			callback.onError(code, message, params);
    		}
    	}

    	@Override
    	public void onSuccess(ClothesRecognizeResponse result) {
    		if(feature.isCanceled()) return;
    		if(callback != null) {
    			String text = feature.getDescByData(result);
    			// An empty description becomes error code -1 with the recognition-error string
    			// resource rather than an empty result.
    			if (TextUtils.isEmpty(text)) {
    				String message = DuEyeApplication.getInstance().getString(R.string.str_error_reg);
    				callback.onError(-1, message, params);
    			} else {
    				FeatureResult ret = new FeatureResult();
    				ret.content = text;
    				callback.onResult(ret, params);
    			}
    		}
    	}
    }

}
