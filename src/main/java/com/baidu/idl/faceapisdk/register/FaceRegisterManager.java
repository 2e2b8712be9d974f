/*
 * Registers a person through two network requests that run in parallel, and adds them as a friend
 * on the business server once both succeed. registerFriend resets two status fields, queues an
 * image upload and a face registration on the application's shared request queue, and returns
 * without waiting. Each response callback writes its own status, and the upload also keeps the
 * returned image URL. On success each callback calls checkServerReady, so whichever of the two
 * succeeds last posts the add-friend request with the current account's user id, the stored name
 * and the URL.
 */
package com.baidu.idl.faceapisdk.register;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.baidu.idl.faceapisdk.FaceApiManager;
import com.baidu.idl.faceapisdk.request.base.ResponseListener;
import com.baidu.idl.faceapisdk.request.base.StatusResponse;
import com.baidu.idl.faceapisdk.request.friend.AddFriendRequest;
import com.baidu.idl.faceapisdk.request.friend.FriendItem;
import com.baidu.idl.faceapisdk.request.imageupload.BitmapUploadRequest;
import com.baidu.idl.faceapisdk.request.register.FaceRegisterRequest;
import com.baidu.idl.faceapisdk.request.register.SofaFaceRegisterParams;
import com.baidu.idl.faceapisdk.request.register.SofaFaceRegisterResponse;
import com.baidu.idl.faceapisdk.utils.StuLogEx;
import com.baidu.liteduapp.DuEyeApplication;
import com.baidu.liteduapp.account.EyeAcountManager;

import java.util.List;

/**
 * 用户注册的业务逻辑类
 * 注册分为两个步骤：
 * 1、将用户的相关信息发送到业务服务器
 * 2、将用户的人脸信息发送到人脸识别服务器
 *
 */
public class FaceRegisterManager {


    //关闭注册界面
    public static final String ACTION_CLOSE_ACTIVITY = "android.intent.action.CloseRegisterActivity";
    /**
     * REQUEST_NOT_INIT holds only between construction and the first registerFriend call, which
     * sets both statuses to REQUEST_FAILURE.
     */
    private static final int REQUEST_SUCCESS = 0;
    private static final int REQUEST_FAILURE = 1;
    private static final int REQUEST_NOT_INIT = -1;
    /**
     * Both status fields are shared by the two callbacks and reset by every registerFriend call,
     * so they always describe the most recent registration.
     */
    public int faceRegisterStatus;
    public int imageUploadStatus;
    public String mUserName;
    /**
     * Set only by a successful image upload, and read when the add-friend request is built.
     */
    public String mImageurl;
    private final String TAG = "FaceRegisterManager";
    private static FaceRegisterManager sInstance = null;


    /**
     * The context is not kept; the constructor only marks both statuses as not initialised.
     */
    private FaceRegisterManager(Context context) {
        faceRegisterStatus = REQUEST_NOT_INIT;
        imageUploadStatus = REQUEST_NOT_INIT;
    }

    /**
     * Lazy singleton; once the instance exists, the context passed on later calls is ignored.
     */
    public static synchronized FaceRegisterManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FaceRegisterManager(context);
        }
        return sInstance;
    }



    /**
     * 注册用户
     *
     * @param context
     * @param uid         分组id
     * @param faceImage 用户人脸图片
     * @param userName    用户名
     * @param listener    注册回调函数
     */
    public void registerFriend(Context context, String uid, Bitmap faceImage, String userName, FaceApiManager.FaceApiListener listener) {
        this.mUserName = userName;
        // Both start as failed rather than not initialised, so checkServerReady's first test
        // passes; only the two callbacks can raise them to success, and the friend post needs
        // both.
        this.faceRegisterStatus = REQUEST_FAILURE;
        this.imageUploadStatus = REQUEST_FAILURE;
        //上传人脸图片
        postImageToServer(context, faceImage, uid, userName);
        //注册人脸
        registerFaceServer(context, uid, faceImage, userName, listener);
    }




    /**
     * 向服务端注册用户
     *
     * @param context
     * @param uid         分组id
     * @param imageList   用户多张人脸图片
     * @param userName    要注册的用户名
     * @param listener    注册回调函数
     */
    public void registerFriend(Context context, String uid, List<Bitmap> imageList, String userName, FaceApiManager.FaceApiListener listener) {
        this.mUserName = userName;
        this.faceRegisterStatus = REQUEST_FAILURE;
        this.imageUploadStatus = REQUEST_FAILURE;
        // With a null or empty list nothing is sent and the listener is never called, so both
        // statuses stay at failure.
        if (imageList != null && imageList.size() > 0) {
            // Only the first bitmap is uploaded as the avatar, while the whole list goes to face
            // registration.
            Bitmap faceImage = imageList.get(0);
            //上传人脸图片
            postImageToServer(context, faceImage, uid, userName);
            //注册人脸
            registerFaceServer(context, uid, imageList, userName, listener);
        }
    }


    /**
     * Called from each success callback, it acts only when both statuses are success, so the first
     * of the two responses does nothing here and the second one triggers the friend post.
     */
    private void checkServerReady(Context context) {
        if (faceRegisterStatus != REQUEST_NOT_INIT &&
                imageUploadStatus != REQUEST_NOT_INIT) {
            if (faceRegisterStatus == REQUEST_SUCCESS &&
                    imageUploadStatus == REQUEST_SUCCESS) {
                // The friend record uses the logged-in account's user id, not the uid passed to
                // registerFriend, which only serves as the face group id.
                String id = EyeAcountManager.getInstance(context).getEyeAcountInfo().userid;
                postFrenidsServer(context, id, mUserName, mImageurl);
            }

        }
    }

    private void postFrenidsServer(Context context, String id, String userName, String url) {
        FriendItem item = new FriendItem();
        item.imageurl = url;
        item.uid = id;
        item.username = userName;
        Log.d("reg", "postFrenidsServer");

        // The close broadcast is sent for any response code, so the register screen closes even
        // when adding the friend fails.
        AddFriendRequest request = new AddFriendRequest(item, new ResponseListener<StatusResponse>() {

            @Override
            public void onResponse(int code, StatusResponse response, String error) {
                StuLogEx.d(TAG, "code : " + code + " , error : " + error + " , response : " + response);
                Intent intent = new Intent(ACTION_CLOSE_ACTIVITY);
                DuEyeApplication.getContext().sendBroadcast(intent);
            }
        });

        //获取RequestQueue，然后添加一个请求即可
        DuEyeApplication.getRequestQueue().add(request);
    }

    /**
     * 将用户头像信息（图片）发送到服务器端
     *
     * @param context
     * @param faceImage 人脸图像
     * @param userName  用户名
     * @param id        非必须，未用到
     */
    private void postImageToServer(Context context, Bitmap faceImage, String id, String userName) {
        BitmapUploadRequest request = new BitmapUploadRequest(faceImage, new ResponseListener<String>() {

            @Override
            public void onResponse(int code, String response, String error) {
                StuLogEx.w(TAG, "code : " + code + ", error :" + error);
                StuLogEx.d(TAG, response);

                // Zero means success, and the response string is then kept as the uploaded image's
                // URL.
                if (code == REQUEST_SUCCESS) {
                    mImageurl = response;
                    imageUploadStatus = REQUEST_SUCCESS;
                    checkServerReady(context);
                } else {
                    imageUploadStatus = REQUEST_FAILURE;
                }
            }
        });

        //获取RequestQueue，然后添加一个请求即可
        DuEyeApplication.getRequestQueue().add(request);
    }

    /**
     * 注册人脸信息到服务器
     *
     * @param context
     * @param groupId        分组ID
     * @param image          人脸图像
     * @param userName       用户名
     * @param faceApiListener 人脸注册回调接口
     */
    private void registerFaceServer(Context context, String groupId, Bitmap image, String userName,
                                    FaceApiManager.FaceApiListener faceApiListener) {
        SofaFaceRegisterParams.FaceRegisterParams params = new SofaFaceRegisterParams.FaceRegisterParams();
        params.groupid = groupId;
        // The face-server name joins group and user, so group "g1" and user "Tom" give "g1_Tom".
        params.username = groupId + "_" + userName;
        // 以上是组装参数

        FaceRegisterRequest request = new FaceRegisterRequest(image, params,
                new FaceRegisterListener(context, faceApiListener));
        // 获取RequestQueue，然后添加一个请求即可
        DuEyeApplication.getRequestQueue().add(request);

    }

    /**
     * 注册人脸信息到服务器
     *
     * @param context
     * @param groupId         分组ID
     * @param images          人脸图像
     * @param userName        用户名
     * @param faceApiListener 人脸注册回调接口
     */
    private void registerFaceServer(Context context, String groupId, List<Bitmap> images, String userName,
                                    FaceApiManager.FaceApiListener faceApiListener) {
        SofaFaceRegisterParams.FaceRegisterParams params = new SofaFaceRegisterParams.FaceRegisterParams();
        params.groupid = groupId;
        params.username = groupId + "_" + userName;
        // 以上是组装参数
        FaceRegisterRequest request = new FaceRegisterRequest(images, params,
                new FaceRegisterListener(context, faceApiListener));
        // 获取RequestQueue，然后添加一个请求即可
        DuEyeApplication.getRequestQueue().add(request);

    }

    /**
     * 人脸注册的回调接口
     */
    private class FaceRegisterListener implements ResponseListener<SofaFaceRegisterResponse> {
        private FaceApiManager.FaceApiListener listener;
        private Context context;

        public FaceRegisterListener(Context context, FaceApiManager.FaceApiListener listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        public void onResponse(int errorCode, SofaFaceRegisterResponse faceRegisterResponse, String error) {
            // Marked failed up front, so every branch except the full success path leaves it
            // failed.
            faceRegisterStatus = REQUEST_FAILURE;

            // Success needs two zero codes: errorCode from the request layer, then
            // result._ret.errnum from the face server itself.
            if (errorCode == REQUEST_SUCCESS) {
                if (faceRegisterResponse != null
                        && faceRegisterResponse.result != null
                        && faceRegisterResponse.result._ret != null) {
                    // 服务端返回的错误码
                    if (faceRegisterResponse.result._ret.errnum == REQUEST_SUCCESS) {
                        if (listener != null) {
                            // The caller hears of success before the status is raised, so any
                            // friend post happens after onSuccess returns.
                            listener.onSuccess();
                        }
                        faceRegisterStatus = REQUEST_SUCCESS;
                        checkServerReady(context);
                    } else {
                        if (listener != null) {
                            listener.onError(faceRegisterResponse.result._ret.errnum, faceRegisterResponse.result._ret.errmsg);
                        }
                    }
                } else {
                    if (listener != null) {
                        // This branch only runs when errorCode is zero, so the caller receives
                        // code 0 together with the "response is null!" message.
                        listener.onError(errorCode, "response is null!");
                    }
                }
            } else {
                if (listener != null) {
                    listener.onError(errorCode, error);
                }
            }
        }
    }


}
