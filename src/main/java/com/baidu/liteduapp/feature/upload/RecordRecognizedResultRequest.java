/*
 * Request that sends an UploadItem to URLConfig.ADD_RECORD_URL through the shared request base. It
 * passes RecordRecognizedResultResponse.class as the reply type for the listener.
 */
package com.baidu.liteduapp.feature.upload;

import com.baidu.idl.faceapisdk.request.base.RequestBase;
import com.baidu.idl.faceapisdk.request.base.ResponseListener;
import com.baidu.liteduapp.URLConfig;

public class RecordRecognizedResultRequest extends RequestBase<UploadItem,RecordRecognizedResultResponse> {

	public RecordRecognizedResultRequest(UploadItem postparams, ResponseListener<RecordRecognizedResultResponse> listener) {
		super(URLConfig.ADD_RECORD_URL, postparams, RecordRecognizedResultResponse.class, listener);
	}

}
