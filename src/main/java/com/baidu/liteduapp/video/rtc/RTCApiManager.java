/*
 * Wraps calls on the shared RTC client from RTCClientManger into app-level steps: connecting to
 * the signaling server, creating and closing the local stream, creating a session, logging in,
 * inviting a peer, and looking up online users and their signaling IDs. Each method hands the SDK
 * a listener and turns its event names or response codes into calls on the caller's listener
 * interface, so results come back through callbacks and not return values. The single instance
 * also holds two fields shared across calls: sigUserIds, refilled by getUserlist, and sortCount,
 * which counts replies in getSigUserIdsByBD.
 */
package com.baidu.liteduapp.video.rtc;

import android.text.TextUtils;
import android.util.Log;

import com.baidu.liteduapp.video.Constant;
import com.baidu.liteduapp.video.request.ExpertResponse;
import com.baidu.rtc.sdk.RTCEventListener;
import com.baidu.rtc.sdk.RTCResponseListener;
import com.baidu.rtc.sdk.SessionInitParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实时音视频 API request
 */
public class RTCApiManager {

    protected static final String TAG = "RTCApiManager";
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static RTCApiManager instance = null;

    /**
     * Receives results from createLocalStream, createSession and invite; each of those methods
     * calls only the methods matching the events it handles.
     */
    public interface OnRTCEventListener{
        void onCreateLocalSteam();
        void onCloseLocalSteam();
        void onCreateSession(String ssnId);
        void onAccept();
        void onReject();
        void onBusy();
        void onInvitationTimeout();
        void onInvitationError(String errorinfo);
        void onAnswerCall();
    }

    private RTCApiManager() {

    }

    /**
     * Synchronized so that two threads calling it for the first time still share one instance.
     */
    public static synchronized RTCApiManager getInstance(){
        if(instance == null){
            instance = new RTCApiManager();
        }
        return instance;
    }

    /**
     * 关闭本地音视频
     */
    public void closeLocalStream(){
        // The close result is only logged; the caller gets no callback.
        RTCClientManger.GetClient().closeLocalStream(new RTCEventListener() {
            @Override
            public void onEvent(String event, Object message) {
                if (event.equals("local_stream_closed")) {
                  Log.i(TAG, "local_stream_closed");
                }
            }
        });
    }

    /**
     * 连接RTC服务端
     */
    public void connectRTCServer(){
        String url = Constant.SIG_SERVER_URL;

        // Skips connecting while the _connected flag is true; RTCClientManger.Connect sets that
        // flag from connection events, so a second call after a successful open does nothing.
        if (!RTCClientManger.GetInstance().isConnected()){
            // Only open and timeout are logged here; reopen and close events reach this listener
            // but are ignored.
            RTCClientManger.GetInstance().Connect(url, new RTCClientManger.RTCClientListener() {
                @Override
                public void onConnectReopen() {

                }

                @Override
                public void onConnectReopenFailure() {

                }

                @Override
                public void onConnected() {
                    Log.i(TAG, "server connected");
                }

                @Override
                public void onConnectionClose() {

                }

                @Override
                public void onTimeout() {
                    Log.i(TAG, "connect server  time out");
                }
            });
        }

    }

    /**
     * 创建本地音视频流
     */
    public void createLocalStream(String streamId, final OnRTCEventListener listener){
        RTCClientManger.GetClient().createLocalStream(true, true, Constant.CAMERA_UVC, streamId, new RTCEventListener() {
            @Override
            public void onEvent(String event, Object message) {
                // Success notifies the caller, but "stream_create_error" only logs error_info, so
                // a failed create produces no callback.
                if (event.equals("local_stream_created")) {
                    Log.e(TAG, "createLocalStream success ");
                    listener.onCreateLocalSteam();
                } else if (event.equals("stream_create_error")) {
                    // The SDK message for this event is read as a JSONObject holding an
                    // "error_info" string.
                    JSONObject jo = (JSONObject)message;
                    try {
                        String errInfo = jo.getString("error_info");
                        Log.e(TAG, "createLocalStream failed:" + errInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    public void createSession(SessionInitParam param, final OnRTCEventListener listener){
        // Calls onCreateSession only when the code is RESULT_SUCCESS and the response has
        // "ssn_id"; any other code, or a missing field, ends without a callback.
        RTCClientManger.GetClient().createSession(param, new RTCResponseListener() {
            @Override
            public void onResponse(int resCode, Object resInfo, String resText, int tag) {
                Log.i(TAG, "res_code   "+resCode + " res_info \uff1a "+resInfo.toString());
                if (resCode == Constant.RESULT_SUCCESS) {
                    String sessionId ;
                    try {
                        Log.i(TAG, "go   next    ");
                        sessionId = ((JSONObject) resInfo).getString("ssn_id");
                        Log.i(TAG, "session_id :   " + sessionId);
                        listener.onCreateSession(sessionId);
                    } catch (JSONException e) {
                        Log.i(TAG, "error  exception");
                        e.printStackTrace();
                        return;
                    }
                }
            }
        });
    }

    /**
     * Filled by getUserlist and handed to its listener as this same list object, so a caller
     * keeping the reference sees it cleared and refilled by the next getUserlist call.
     */
    List<String> sigUserIds = new ArrayList<>();
    /**
     * Counts queryInnerIDs replies during getSigUserIdsByBD and goes back to 0 once it equals the
     * list size; with 3 experts it reads 1, 2, then 3 and is reset to 0.
     */
    int sortCount = 0;
    /**
     * 查询每位医生的信令ID, 查到的标记为在线
     */
    public void getSigUserIdsByBD(final List<ExpertResponse.Result.Ret.Expert> list) {
        Log.i(TAG, "mDoctorList size getSigUserIdsByBDTest : " + list.size());
        // An empty list sends no queries and leaves sortCount unchanged.
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                // Each callback captures its own index so it updates the expert its request was
                // made for.
                final int position = i;
                RTCClientManger.GetClient().queryInnerIDs(list.get(i).user_id, new RTCResponseListener() {

                    @Override
                    public void onResponse(int resCode, Object resInfo, String resText, int tag) {
                        // Callback bodies take the manager's lock, so updates to sortCount and to
                        // the list entries run one at a time.
                        synchronized (RTCApiManager.this){
                            sortCount++;
                            if (resCode == Constant.RESULT_SUCCESS) {
                                JSONObject jo = (JSONObject) resInfo;
                                try {
                                    JSONArray array = (JSONArray) jo.get("inner_uids");
                                    String socialId = (String) jo.get("social_uid");
                                    Log.i(TAG, " get array length : " + array.length());
                                    // An empty "inner_uids" array leaves the expert unchanged, so
                                    // it stays not logged in.
                                    if (array.length() > 0){
                                        JSONObject firstInnerId = array.getJSONObject(0);
                                        Log.i(TAG, " socialId : " +socialId);
                                        String sigUserId = firstInnerId.getString("user_id");
                                        if (!TextUtils.isEmpty(sigUserId)) {
                                            Log.i(TAG, " get sigUserId id : " + sigUserId);
                                            // Only the first inner ID is used; any further entries
                                            // are ignored.
                                            list.get(position).sig_user_id = sigUserId;
                                        }
                                        // Marked online whenever at least one inner ID exists,
                                        // even if its user_id is empty and sig_user_id was not
                                        // set.
                                        list.get(position).isLogin = 1;
                                        Log.i(TAG, " query online deoctor :  " + list.get(position).toString());
                                    }

                                    // Resets the counter so the next run starts counting from
                                    // zero.
                                    if(sortCount == list.size()){
                                        sortCount = 0;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }else{
                                if(sortCount == list.size()){
                                    sortCount = 0;
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    public void getUserlist(final OnUserListListener listener){
        /**
         * 获取所有在线用户list
         */
        sigUserIds.clear();
        Log.i(TAG, "get user list");
        RTCClientManger.GetClient().getUserList(new RTCResponseListener() {
            @Override
            public void onResponse(int resCode, Object resInfo, String resText, int tag) {
                // A non-success code calls onGetUserListFailure and leaves sigUserIds empty.
                if (resCode != Constant.RESULT_SUCCESS) {
                    listener.onGetUserListFailure();
                } else {
                    // On success the response is a JSONArray of user objects, each carrying
                    // "user_id" and "uname".
                    JSONArray ja = (JSONArray) resInfo;

                    try {
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject jo = ja.getJSONObject(i);
                            Log.i(TAG, "user info : " + jo);
                            sigUserIds.add(jo.getString("user_id"));
                            Log.i(TAG, "user name  : " + jo.getString("uname") + "   user id :  " + jo.getString("user_id"));

                        }
                        listener.onGetUserList(sigUserIds);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }
        });
    }

    public interface OnUserListListener{
        /**
         * Receives the shared sigUserIds list itself.
         */
        void onGetUserList(List<String> sigUserIds);
        void onGetUserListFailure();
    }

    /**
     * 邀请与医生的会话
     */
    public void invite(String sig_uid, String uid, final OnRTCEventListener listener){

        /**
         * sig_uid	string	信令ID
         uid	string	应用ID
         audio	bool	是否订阅音频流
         video	bool	是否订阅视频流
         */
        RTCClientManger.GetClient().invite(sig_uid, uid, true, false, new RTCEventListener() {

            @Override
            public void onEvent(String event, Object message) {
                // Maps invite events to callbacks: rejected to onReject, accepted to onAccept,
                // timeout to onInvitationTimeout, "event_error" to onInvitationError, and
                // "invitation_error" to onBusy only when its answer is "busy".
                Log.i(TAG,"event name is : " + event);
                if (event.equals("invitation_rejected")) {
                    listener.onReject();
                }else if(event.equals("invitation_error")){
                    Log.i(TAG,"invite error");
                    Log.i(TAG,"invite error info : " + message);

                    JSONObject jo = (JSONObject)message;

                    try {
                        // For "invitation_error" the error_info value is a nested JSON object,
                        // unlike "event_error" where it is a plain string.
                        JSONObject errorInfo = (JSONObject)jo.get("error_info");
                        Log.i(TAG,"error_info : " + errorInfo);
                        String answer = errorInfo.getString("answer");
                        Log.i(TAG,"answer" + answer);

                        // Answers other than "busy" are only logged and give the caller no
                        // callback.
                        if(answer.equals("busy")){
                            Log.i(TAG,"busy");
                            listener.onBusy();
                        }

                    } catch (JSONException e) {

                        e.printStackTrace();
                    }

                } else if (event.equals("invitation_timeout")) {
                    listener.onInvitationTimeout();
                    Log.i(TAG,"no answer");
                } else if (event.equals("invitation_accepted")) {
                    listener.onAccept();
                    Log.i(TAG,"success");
                }else if(event.equals("event_error")){
                    JSONObject jo = (JSONObject)message;
                    try {
                        String error = jo.getString("error_info");
                        Log.e(TAG, "[event_error] info: " + error);
                        listener.onInvitationError(error);
                    } catch (JSONException e) {
                        Log.i(TAG,"exception");
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void loginOAuth(String username, String password, final OnRTCLoginListener listener){
        // Maps the response code to one listener method; a code outside the five listed constants
        // produces no callback.
        RTCClientManger.GetClient().loginOAuth(username, password, new RTCResponseListener() {
            @Override
            public void onResponse(int resCode, Object resInfo, String resText, int tag) {
                Log.i(TAG, "res code is : " + resCode + "    res info " + resInfo.toString());
                if (resCode == Constant.RESULT_SUCCESS)
                    listener.onLoginSuccess();
                else if (resCode == Constant.LOGIN_PWD_ERROR)
                    listener.onPWDError();
                else if (resCode == Constant.LOGIN_USERNAME_ERROR)
                    listener.onUsernameError();
                else if (resCode == Constant.LOGIN_USER_LOGINED) // already logined
                    listener.onUserLogined();
                else if (resCode == Constant.LOGIN_TIME_OUT)
                    listener.onLoginTimeout();
            }
        });
    }

    public interface OnRTCLoginListener{
        void onLoginSuccess();
        void onPWDError();
        void onUsernameError();
        void onUserLogined();
        void onLoginTimeout();
    }

}
