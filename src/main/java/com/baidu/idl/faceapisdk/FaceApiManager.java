/*
 * Singleton that turns face-library operations into asynchronous network requests and reports the
 * results through two callback interfaces. Most methods fill a params object keyed by the group id
 * pid, and often by a username of the form "pid_name". They wrap it in a request with an anonymous
 * ResponseListener and add it to the application-wide request queue, so each call returns before
 * its reply arrives. Registration is handed to FaceRegisterManager. faceCaption turns a detection
 * reply into a readable description of the faces, and verifyFriend takes the matched name out of
 * the stored username. The only state is the single instance.
 */
package com.baidu.idl.faceapisdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.baidu.idl.faceapisdk.register.FaceRegisterManager;
import com.baidu.idl.faceapisdk.request.FaceApiErrorCode;
import com.baidu.idl.faceapisdk.request.allfriends.FaceQueryFriendsRequest;
import com.baidu.idl.faceapisdk.request.allfriends.SofaFaceQueryFriendsParams;
import com.baidu.idl.faceapisdk.request.allfriends.SofaFaceQueryFriendsResponse;
import com.baidu.idl.faceapisdk.request.base.ResponseListener;
import com.baidu.idl.faceapisdk.request.base.StatusResponse;
import com.baidu.idl.faceapisdk.request.delete.FaceDeleteRequest;
import com.baidu.idl.faceapisdk.request.delete.SofaFaceDeleteParams;
import com.baidu.idl.faceapisdk.request.delete.SofaFaceDeleteResponse;
import com.baidu.idl.faceapisdk.request.facecaption.FaceCaptionRequest;
import com.baidu.idl.faceapisdk.request.facecaption.FaceCaptionResult;
import com.baidu.idl.faceapisdk.request.facecaption.SofaFaceCaptionParams;
import com.baidu.idl.faceapisdk.request.facecaption.SofaFaceCaptionResponse;
import com.baidu.idl.faceapisdk.request.friend.DeleteFriendRequest;
import com.baidu.idl.faceapisdk.request.friend.FriendItem;
import com.baidu.idl.faceapisdk.request.update.FaceUpdateRequest;
import com.baidu.idl.faceapisdk.request.update.SofaFaceUpdateParams;
import com.baidu.idl.faceapisdk.request.update.SofaFaceUpdateResponse;
import com.baidu.idl.faceapisdk.request.verify.FaceVerifyRequest;
import com.baidu.idl.faceapisdk.request.verify.SofaFaceVerifyParams;
import com.baidu.idl.faceapisdk.request.verify.SofaFaceVerifyResponse;
import com.baidu.liteduapp.DuEyeApplication;
import com.baidu.liteduapp.R;
import com.baidu.liteduapp.network.JsonUtil;

import java.util.List;

/**
 * 人脸识别管理类<br />
 * 进行人脸库的查询、删除、插入、更新等
 */
public class FaceApiManager {
    /**
     * Log tag shared by every log call in this class.
     */
    protected static final String TAG = FaceApiManager.class.getSimpleName();

    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private static FaceApiManager sInstance = new FaceApiManager();

    public static FaceApiManager getInstance() {
        return sInstance;
    }

    private FaceApiManager() {
    }

    /**
     * Callback for delete, register and update; onError receives the request's result code and its
     * error text.
     */
    public interface FaceApiListener {
        public void onSuccess();

        public void onError(int errorCode, String msg);
    }

    /**
     * Callback for verification and captioning. faceCaption passes a description text with a fixed
     * score of 1.0 rather than a name and a match score.
     */
    public interface OnVerifyFaceListener {

        public void onVerifyResult(String name, float score);

        public void onVerifyError(int errorCode, String errMsg);
    }

    /**
     * 删除人
     *
     * @param pid 组ｉｄ
     * @param key 人的唯一标识
     */
    public void deleteFriend(Context context, String pid, String key, final FaceApiListener listener) {
        // The friend-service record uses the bare key as username. The face-library request below
        // prefixes it with the group id.
        FriendItem postparams = new FriendItem();
        postparams.uid = pid;
        postparams.username = key;
        // Only this request's outcome reaches the listener: code 0 means success, and a null
        // listener silently drops the reply.
        final DeleteFriendRequest request = new DeleteFriendRequest(postparams, new ResponseListener<StatusResponse>() {
            @Override
            public void onResponse(int code, StatusResponse response, String error) {
                if (listener != null) {
                    if (code == 0) {
                        listener.onSuccess();
                    } else {
                        listener.onError(code, error);
                    }
                }
            }
        });
        // Enqueued asynchronously, so the method returns before either of its two deletions has
        // finished.
        DuEyeApplication.getRequestQueue().add(request);

        // A second, independent deletion in the face library, with username pid + "_" + key. For
        // example, pid "g1" and key "Ann" give "g1_Ann". Its result is only logged, so a failure
        // here never reaches the listener.
        SofaFaceDeleteParams.FaceDeleteParams params = new SofaFaceDeleteParams.FaceDeleteParams();
        params.groupid = pid;
        params.username = pid + "_" + key;
        FaceDeleteRequest faceRequest = new FaceDeleteRequest(params, new ResponseListener<SofaFaceDeleteResponse>() {
            @Override
            public void onResponse(int code, SofaFaceDeleteResponse response, String error) {
                Log.e(TAG, "FaceDeleteRequest code : " + code);
            }
        });
        DuEyeApplication.getRequestQueue().add(faceRequest);
    }

    /**
     * 注册单人脸
     *
     * @param pid           　组ｉｄ
     * @param bmp           图片
     * @param name          　姓名
     */
    public void registerFriend(Context context, String pid, Bitmap bmp, String name, FaceApiListener listener) {
        Log.d(TAG, "FaceApiManager::register friend");
        // The manager is obtained with the context, and the listener is passed through unchanged,
        // so success and error reporting follow its rules.
        FaceRegisterManager frm = FaceRegisterManager.getInstance(context);
        frm.registerFriend(context, pid, bmp, name, listener);
    }

    /**
     * 注册多人脸
     *
     * @param pid           　组ｉｄ
     * @param photoList     图片列表
     * @param name          　姓名
     */
    public void registerFriend(final Context context, String pid, List<Bitmap> photoList, String name, final FaceApiListener listener) {
        Log.d(TAG, "FaceApiManager::register friend with multi face");

        // Same delegation as the single-photo overload, but with the full list of photos for one
        // person.
        FaceRegisterManager frm = FaceRegisterManager.getInstance(context);
        frm.registerFriend(context, pid, photoList, name, listener);
    }

    /**
     * 修改人脸
     *
     * @param pid           　组ｉｄ
     * @param bmp           图片
     * @param name          　姓名
     */
    public void updateFriend(Context context, String pid, Bitmap bmp, String name, final FaceApiListener listener) {
        SofaFaceUpdateParams.FaceUpdateParams params = new SofaFaceUpdateParams.FaceUpdateParams();
        params.groupid = pid;
        // The "pid_name" form matches the username used by deleteFriend and the one verifyFriend
        // later splits on its first "_".
        params.username = pid + "_" + name;
        // The bitmap travels with the params; only code 0 counts as success for the listener.
        FaceUpdateRequest request = new FaceUpdateRequest(bmp, params, new ResponseListener<SofaFaceUpdateResponse>() {
            @Override
            public void onResponse(int code, SofaFaceUpdateResponse response, String error) {
                if (listener != null) {
                    if (code == 0) {
                        listener.onSuccess();
                    } else {
                        listener.onError(code, error);
                    }
                }
            }
        });
        DuEyeApplication.getRequestQueue().add(request);
    }

    /**
     * 查询服务器上所有好友人脸
     *
     * @param context
     * @param pid
     * @param listener
     */
    public void getAllFriends(Context context, String pid
            , final ResponseListener<SofaFaceQueryFriendsResponse> listener) {
        SofaFaceQueryFriendsParams.FaceQueryFriendsParams params
                = new SofaFaceQueryFriendsParams.FaceQueryFriendsParams();
        params.groupid = pid;

        // The request carries a bitmap decoded from a bundled drawable on every call rather than
        // an image from the caller; only the group id selects what is queried.
        FaceQueryFriendsRequest request = new FaceQueryFriendsRequest(
                BitmapFactory.decodeResource(context.getResources(), R.drawable.test3), params,
                new ResponseListener<SofaFaceQueryFriendsResponse>() {
                    @Override
                    public void onResponse(int code, SofaFaceQueryFriendsResponse response, String error) {
                        if (listener != null) {
                            // Code, response and error are passed through unchanged; a null
                            // listener discards the reply.
                            listener.onResponse(code, response, error);
                        }
                    }
                });
        DuEyeApplication.getRequestQueue().add(request);
    }

    /**
     * 人脸检测
     *
     * @param jpegImageData
     * @param listener
     */
    public void faceCaption(Context context, byte[] jpegImageData, final OnVerifyFaceListener listener) {
        // The params are left at their defaults: no group id is set, so this only describes faces
        // and does not match them against friends.
        SofaFaceCaptionParams.FaceCaptionParams params = new SofaFaceCaptionParams.FaceCaptionParams();
        FaceCaptionRequest request = new FaceCaptionRequest(jpegImageData, params,
                new ResponseListener<SofaFaceCaptionResponse>() {

                    @Override
                    public void onResponse(int code, SofaFaceCaptionResponse response, String error) {
                        Log.d(TAG, "faceCaption onResponse  code " + code + " error " + error);
                        boolean success = false;
                        // Each level is null-checked before the embedded JSON string jsonRet is
                        // decoded into FaceCaptionResult; any missing level falls through to the
                        // error path.
                        if (response != null && response.result != null && response.result._ret != null
                                && response.result._ret.jsonRet != null) {
                            FaceCaptionResult result = JsonUtil.decode(response.result._ret.jsonRet,
                                    FaceCaptionResult.class);
                            // An undecodable result or an empty face list also leaves success
                            // false.
                            if (result != null && result.ret != null && result.ret.size() > 0) {
                                String ttsresult = "";
                                // The count prefix appears only when there is more than one face.
                                // For example, two faces start the text with "发现2张人脸," followed by
                                // one phrase per face.
                                if (result.ret.size() > 1) {
                                    ttsresult += "发现" + result.ret.size() + "张人脸,";
                                }
                                for (FaceCaptionResult.FaceInfo info : result.ret) {
                                    String expression = "";
                                    // An expression is named only when its probability is above
                                    // 0.6, and only codes 1 and 2 map to words; any other code
                                    // adds nothing.
                                    if (info.expressionprob > 0.6) {
                                        if (info.expression == 1) {
                                            expression = "面带微笑";
                                        } else if (info.expression == 2) {
                                            expression = "大笑";
                                        }
                                    }
                                    String age = "";
                                    // The age is truncated to an int, and an age of 0 or below is
                                    // left out of the phrase.
                                    if (info.age > 0) {
                                        age = (int) info.age + "岁左右的";
                                    }
                                    String title = "";
                                    // Gender 0 picks the female titles and any other value the
                                    // male ones. Age 20 and above gives the adult title, 3 to
                                    // under 20 the child title, and under 3 the baby title. For
                                    // example, gender 1, age 25.7 and expression 1 with
                                    // probability 0.8 give "一位面带微笑25岁左右的男士,".
                                    if (info.gender == 0) {
                                        if (info.age >= 20) {
                                            title = "女士";
                                        } else if (info.age >= 3) {
                                            title = "女孩";
                                        } else {
                                            title = "婴儿";
                                        }
                                    } else {
                                        if (info.age >= 20) {
                                            title = "男士";
                                        } else if (info.age >= 3) {
                                            title = "男孩";
                                        } else {
                                            title = "婴儿";
                                        }
                                    }
                                    ttsresult += "一位" + expression + age
                                            + title + ",";
                                }
                                // The listener is called without a null check here, so callers
                                // must pass a non-null one.
                                listener.onVerifyResult(ttsresult, 1.0f);
                                success = true;
                            }

                        }
                        if (!success) {
                            // Reports ERROR_TYPE_OTHER with a string resource whenever no face text
                            // was built, whatever the transport code was.
                            listener.onVerifyError(FaceApiErrorCode.ERROR_TYPE_OTHER, DuEyeApplication.getContext().getString(R.string.str_face_error));
                        }
                    }
                });
        DuEyeApplication.getRequestQueue().add(request);
    }

    /**
     * 验证好友
     *
     * @param pid
     * @param jpegImageData
     * @param listener
     */
    public void verifyFriend(Context context, String pid, byte[] jpegImageData, final OnVerifyFaceListener listener) {
        // Verification matches the image only against faces registered under this group id.
        SofaFaceVerifyParams.FaceVerifyParams params = new SofaFaceVerifyParams.FaceVerifyParams();
        params.groupid = pid;
        FaceVerifyRequest request = new FaceVerifyRequest(jpegImageData, params,
                new ResponseListener<SofaFaceVerifyResponse>() {

                    @Override
                    public void onResponse(int code, SofaFaceVerifyResponse response, String error) {
                        Log.d(TAG, "FaceVerifyRequest onResponse  code " + code + " error " + error);
                        // There are three error paths. A non-zero transport code is forwarded with
                        // its error text. Code 0 with a missing body reports code 0 with "Error".
                        // A non-zero server errnum is reported with its message from
                        // FaceApiErrorCode.
                        if (code == 0) {
                            if (response != null && response.result != null && response.result._ret != null) {
                                // errnum 0 means a face was matched, and the server's score is
                                // passed on unchanged.
                                if (response.result._ret.errnum == 0) {
                                    // username is stored as "<groupid>_<name>"
                                    String[] parts = response.result._ret.username.split("_", 2);
                                    // Everything after the first "_" is used, so "g1_Ann_Lee"
                                    // yields "Ann_Lee"; a username without "_" yields an empty name.
                                    if (parts.length > 1) {
                                        listener.onVerifyResult(parts[1], response.result._ret.score);
                                    } else {
                                        listener.onVerifyResult("", response.result._ret.score);
                                    }

                                } else {
                                    // The server's errnum, not the transport code, becomes the
                                    // error code the listener sees.
                                    listener.onVerifyError(response.result._ret.errnum,
                                            FaceApiErrorCode.getErrorMsg(response.result._ret.errnum));
                                }

                            } else {
                                listener.onVerifyError(code, "Error");
                            }
                        } else {
                            listener.onVerifyError(code, error);
                        }
                    }
                });

        DuEyeApplication.getRequestQueue().add(request);
    }

}
