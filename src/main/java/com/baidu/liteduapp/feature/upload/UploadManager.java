/*
 * Pairs an uploaded picture with its recognition result and posts the pair to the server once both
 * are known. The upload reply and the result may arrive in either order, and both are keyed by the
 * Bundle's "id" string in mDataQueue. The first arrival creates an UploadItem, and the second
 * completes it and calls postResultToServer. Both handlers are synchronized on the singleton, so
 * their check-then-put on the map cannot interleave.
 */
package com.baidu.liteduapp.feature.upload;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.baidu.idl.faceapisdk.request.base.ResponseListener;
import com.baidu.idl.faceapisdk.request.imageupload.BitmapUploadRequest;
import com.baidu.idl.faceapisdk.request.imageupload.JpegUploadRequest;
import com.baidu.idl.faceapisdk.utils.StuLogEx;
import com.baidu.liteduapp.DuEyeApplication;
import com.baidu.liteduapp.feature.ErrorCode;
import com.baidu.liteduapp.featurebase.FeatureResult;

import java.util.HashMap;

public class UploadManager {

    private static UploadManager sInstance = new UploadManager();

    private final String TAG = "UploadManager";

    /**
     * Entries are not removed after posting. A further arrival for the same id finds the item and
     * posts it again.
     */
    private HashMap<String, UploadItem> mDataQueue = new HashMap<String, UploadItem>();

    private UploadManager() {

    }

    public static UploadManager getInstance() {
        return sInstance;
    }

    /**
     * add a new jpg to request queue
     * @param context
     */
    public void addImage(final Context context, final byte[] jpeg, final Bundle bundle) {

        // Only an errorcode of ErrorCode.NORMAL (0) records the URL. On any failure nothing is
        // stored, so a result already waiting for that id is not posted by this path.
        JpegUploadRequest request = new JpegUploadRequest(jpeg, new ResponseListener<String>() {

            @Override
            public void onResponse(int errorcode, String response, String error) {
                StuLogEx.d(TAG, "code : " + errorcode + " , error : " + error + " , response : " + response);
                if (errorcode == ErrorCode.NORMAL) {
                    handlePictureUploadResponse(context, bundle, response);
                }
            }
        });
        DuEyeApplication.getRequestQueue().add(request);

    }

    private synchronized void handlePictureUploadResponse(Context context,
            Bundle bundle, String response) {
        // The bundle must be non-null. A missing "id" gives a null key, which HashMap accepts, so
        // requests without ids would share one entry.
        String id = bundle.getString("id");
        UploadItem uploaditem = mDataQueue.get(id);
        if (uploaditem != null) {// result is already done
            uploaditem.imageurl = response;
            postResultToServer(context, uploaditem);
        } else {
            // The image arrived first. Store the URL with the identifying fields from the Bundle,
            // and wait for addResult to supply the result and trigger the post.
            uploaditem = new UploadItem();
            uploaditem.imageurl = response;
            String uid = bundle.getString("uid");
            String feturename = bundle.getString("feturename");
            uploaditem.feturename = feturename;
            uploaditem.id = id;
            uploaditem.timestamp = String.valueOf(System.currentTimeMillis());
            uploaditem.uid = uid;
            mDataQueue.put(id, uploaditem);
        }
    }


    public void addImage(final Context context, final Bitmap bmp, final Bundle bundle) {

        BitmapUploadRequest request = new BitmapUploadRequest(bmp, new ResponseListener<String>() {

            @Override
            public void onResponse(int errorcode, String response, String error) {
                StuLogEx.d(TAG, "code : " + errorcode + " , error : " + error + " , response : " + response);

                if (errorcode == ErrorCode.NORMAL) {
                    handlePictureUploadResponse(context, bundle, response);
                }
            }
        });
        DuEyeApplication.getRequestQueue().add(request);

    }

    /**
     * Handles a feature's result. If the image URL is already stored, it fills in the result and
     * posts; otherwise it stores a new item for the upload reply to complete.
     */
    public synchronized void addResult(final Context context, Bundle bundle, FeatureResult result) {
        String id = bundle.getString("id");
        UploadItem uploaditem = mDataQueue.get(id);
        if (uploaditem != null) {// image is already uploaded
            // A null result still triggers the post, leaving result null in the uploaded item.
            if (result != null) {
                uploaditem.result = result.content;
            }
            postResultToServer(context, uploaditem);
        } else {
            uploaditem = new UploadItem();
            String uid = bundle.getString("uid");
            String feturename = bundle.getString("feturename");
            uploaditem.feturename = feturename;
            uploaditem.id = id;
            // The timestamp records when the first of the two arrivals was handled, not when the
            // item is posted.
            uploaditem.timestamp = String.valueOf(System.currentTimeMillis());
            uploaditem.uid = uid;
            if (result != null) {
                uploaditem.result = result.content;
            }
            mDataQueue.put(id, uploaditem);
        }
    }

    /**
     * The reply is only logged. errno is not checked, and the item is neither retried nor removed.
     */
    private void postResultToServer(final Context context, UploadItem uploaditem) {
        RecordRecognizedResultRequest request = new RecordRecognizedResultRequest(
                uploaditem, new ResponseListener<RecordRecognizedResultResponse>() {

            @Override
            public void onResponse(int code, RecordRecognizedResultResponse response,
                    String error) {
                StuLogEx.d(TAG, "" + response);
            }
        });
        DuEyeApplication.getRequestQueue().add(request);
    }

}
