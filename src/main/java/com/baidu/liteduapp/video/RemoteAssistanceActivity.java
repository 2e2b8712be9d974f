/*
 * Shows the experts who are online and starts a video call with the one the user taps. onCreate
 * reads the account token and user id, then connects to the signaling server; onConnected logs in,
 * and a successful or already-logged-in reply starts getVolunteerList. That fetch hands the
 * experts to getAllSigUserIdsByBD, which queries each one's inner ids, marks those that have any
 * as online, and posts SORT_EXPERT once every reply is in. sortOnlineExperts then rebuilds
 * mOnlineVolunteerList, which ContactAdapter displays. Presence events and onResume start the same
 * refresh, and a row click queries that expert again and opens StartVideoActivity.
 */
package com.baidu.liteduapp.video;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.baidu.liteduapp.DuEyeApplication;
import com.baidu.liteduapp.R;
import com.baidu.liteduapp.account.AccountManager;
import com.baidu.liteduapp.activities.BaseActivity;
import com.baidu.liteduapp.service.TtsManager;
import com.baidu.liteduapp.util.SharedPrefs;
import com.baidu.liteduapp.video.manager.VolunteerManager;
import com.baidu.liteduapp.video.request.ExpertResponse.Result.Ret.Expert;
import com.baidu.liteduapp.video.rtc.RTCApiManager;
import com.baidu.liteduapp.video.rtc.RTCApiManager.OnRTCLoginListener;
import com.baidu.liteduapp.video.rtc.RTCApiManager.OnUserListListener;
import com.baidu.liteduapp.video.rtc.RTCClientManger;
import com.baidu.liteduapp.video.rtc.RTCClientManger.RTCClientListener;
import com.baidu.rtc.sdk.RTCEventListener;
import com.baidu.rtc.sdk.RTCResponseListener;
import com.baidu.uvccamera4.UVCCameraManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteAssistanceActivity extends BaseActivity implements View.OnClickListener {
    protected static final String TAG = "RemoteAssistanceActivity";

    private static final int KEY_DOWN = 86;

    private ListView mLvContactList;
    private ContactAdapter mAdapter;
    private ImageView mIvAddContact;
    private ImageView mIvBack;

    /**
     * Set from the clicked expert's first inner id just before the call screen starts, and passed
     * as the callee extra.
     */
    String mCalledSigUserId;

    /**
     * Both are read from AccountManager in onCreate and are needed by loginOAuth when the
     * signaling connection opens, so they must be set before connectRTCServer runs.
     */
    String mAccessToken;
    String mUserId;
    /**
     * A new list object is stored here on every refresh; getAllSigUserIdsByBD compares list
     * identity against this field to tell whether a response still belongs to the current refresh.
     */
    List<Expert> mVolunteerList = new ArrayList<>();
    /**
     * The filtered, sorted subset that ContactAdapter reads directly; only sortOnlineExperts
     * rebuilds it.
     */
    List<Expert> mOnlineVolunteerList = new ArrayList<>();
    /**
     * Counts queryInnerIDs responses in one batch. It is changed only while holding the activity
     * lock, and it is reset to 0 when a batch starts and once every response has arrived.
     */
    int mSortCount = 0;

    /**
     * Set by either login callback; onResume refreshes only when it is true, so before login the
     * first refresh comes from the login callback instead.
     */
    boolean mIsSigLogin;

    // 获取 userlist　失败
    private static final int GET_USERLIST_FAILURE = 10001;

    /**
     * Message codes for mHandler; handleMessage only logs CREATE_SESSION and
     * GET_SIG_USER_ID_BY_BD, and has no case for GET_USERLIST_FAILURE or GET_EXPERT_FAILURE, so
     * messages with those codes do nothing.
     */
    private static final int CREATE_SESSION = 10007;

    LayoutInflater mInflater;

    private static final int GET_EXPERT_FAILURE = 100002;

    private static final int GET_SIG_USER_ID_BY_BD = 100003;

    private static final int SORT_EXPERT = 10000; // 排序专家列表


    private static final int USER_ONLINE = 100004; // 用户上线

    private static final int USER_OFFLINE = 100005; // 用户离线

    /**
     * Binds the views and hides the add button; the adapter is created once and must exist before
     * any sort calls notifyDataSetChanged on it.
     */
    private void init() {
        mIvBack = (ImageView)findViewById(R.id.iv_back);
        mIvAddContact = (ImageView)findViewById(R.id.iv_add);
        mIvAddContact.setVisibility(View.INVISIBLE);
        mLvContactList = (ListView)findViewById(R.id.lv_contacts);
        if (mAdapter == null) {
            mAdapter = new ContactAdapter(RemoteAssistanceActivity.this);
        }
        mLvContactList.setAdapter(mAdapter);
    }

    /**
     * Both callbacks are empty, so user-list results passed to this listener have no effect here.
     */
    public OnUserListListener userListListener = new OnUserListListener() {
        @Override
        public void onGetUserList(List<String> userList) {
        }

        @Override
        public void onGetUserListFailure() {
        }
    };

    /**
     * A fresh login and an already-logged-in reply both count as logged in and start a refresh;
     * timeout and credential errors only log, leaving mIsSigLogin false.
     */
    public OnRTCLoginListener rtcLoginListener = new OnRTCLoginListener() {
        @Override
        public void onLoginSuccess() {
            Log.i(TAG, "onLoginSuccess");
            mIsSigLogin = true;
            getVolunteerList();


        }

        @Override
        public void onLoginTimeout() {
            Log.i(TAG, "onLoginTimeout");
        }

        @Override
        public void onPWDError() {
            Log.i(TAG, "onPWDError");
        }

        @Override
        public void onUsernameError() {
            Log.i(TAG, "onUsernameError");
        }

        @Override
        public void onUserLogined() {
            Log.i(TAG, "onUserLogined");
            mIsSigLogin = true;
            getVolunteerList();
        }

    };

    /**
     * Built with the no-argument constructor, so it runs messages on the looper of the thread that
     * created the activity; RTC callbacks post here instead of touching the list and adapter
     * themselves.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CREATE_SESSION:
                    Log.i(TAG, "create session ");
                    break;

                case GET_SIG_USER_ID_BY_BD :
                    String sigUserId = (String) msg.obj;
                    Log.i(TAG, "sigUserId  : " + sigUserId);
                    break;
                // Sorting happens here, after the last query reply, so the shown list and
                // notifyDataSetChanged are handled on the handler's thread rather than in an RTC
                // callback.
                case SORT_EXPERT:
                    sortOnlineExperts();
                    break;
                // Any presence change, online or offline, triggers a full refetch of the expert
                // list rather than an update of one entry.
                case USER_ONLINE:
                    getVolunteerList();
                    break;
                case USER_OFFLINE:
                    getVolunteerList();
                    break;
            }
        }
    };

    /**
     * Connects only when the manager reports no connection, and login is started from onConnected,
     * so loginOAuth never runs before the socket is open. A timeout or failed reopen is announced
     * through TTS; a closed connection is not acted on.
     */
    public void connectRTCServer() {
        if (!RTCClientManger.GetInstance().isConnected()) {
            RTCClientManger.GetInstance().Connect(Constant.SIG_SERVER_URL, new RTCClientListener() {
                @Override
                public void onConnected() {
                    RTCApiManager.getInstance().loginOAuth(mUserId, mAccessToken, rtcLoginListener);
                    Log.i(TAG, "server connected");
                }

                @Override
                public void onConnectionClose() {

                }

                @Override
                public void onTimeout() {
                    Log.i(TAG, "connect server  time out");
                    TtsManager.getInstance().speak(DuEyeApplication.getInstance().getString(R.string.str_sig_server_connect_time_out), TtsManager.nextSequence());
                }

                @Override
                public void onConnectReopen() {
                }

                @Override
                public void onConnectReopenFailure() {
                    TtsManager.getInstance().speak(DuEyeApplication.getInstance().getString(R.string.str_sig_server_connect_reopen_failure), TtsManager.nextSequence());
                }
            });
        }
    }

    /**
     * Registers handlers on the shared client by event name; it is called from onResume, so it
     * runs again each time the activity returns to the foreground.
     */
    private void initRTCEventCallback() {
        RTCClientManger.GetClient().on("event_error", new RTCEventListener() {
            @Override
            public void onEvent(String event, Object obj) {
                try {
                    Log.e(TAG, "[event_error] info: " + ((JSONObject)obj).getString("error_info"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        RTCClientManger.GetClient().on("user_online", new RTCEventListener() {
            @Override
            public void onEvent(String event, Object obj) {
                Log.i(TAG, "user_online");

                // The message is sent before the payload is parsed, so the refresh happens even
                // when user_id is missing and the parse fails.
                mHandler.sendEmptyMessage(USER_ONLINE);

                JSONObject jobj = (JSONObject)obj;
                try {
                    String onlineUserId = jobj.getString("user_id");
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
            }
        });
        RTCClientManger.GetClient().on("user_offline", new RTCEventListener() {
            @Override
            public void onEvent(String event, Object obj) {
                // As with online events, the refresh is posted before parsing, so a malformed
                // payload still refreshes the list.
                mHandler.sendEmptyMessage(USER_OFFLINE);
                JSONObject jobj = (JSONObject)obj;
                try {
                    String offlineUserName = jobj.getString("uname");
                    String offlineUserId = jobj.getString("user_id");

                    Log.i(TAG, "user : " + offlineUserName + " offline " + " offlineUserId ");
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
            }
        });
    }

    private void setListener() {
        mIvBack.setOnClickListener(this);

        mLvContactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The camera type is decided at click time: the UVC value when a UVC camera is
                // connected, the back camera value otherwise.
                if (UVCCameraManager.getInstance(getApplicationContext()).isCameraConnected()) {
                    Log.i(TAG, "on item click ");
                    // position indexes mOnlineVolunteerList, the same list the adapter shows. That
                    // list changes only in sortOnlineExperts, which then calls
                    // notifyDataSetChanged, so the two stay in step.
                    getSigUserIdByBDI(mOnlineVolunteerList.get(position), Constant.CAMERA_UVC);
                } else {
                    getSigUserIdByBDI(mOnlineVolunteerList.get(position), Constant.CAMERA_BACK);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back :
                finish();
                break;
        }
    }

    /**
     * The account token and user id are read before connecting because onConnected uses them to
     * log in. The "test" preference is set to 1 here and back to 0 in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_assistance);
        SharedPrefs.putInt(this, "test", 1);
        init();
        setListener();

        mAccessToken = AccountManager.getInstance(getApplicationContext()).getAccountInfo().getAccessToken();
        mUserId = AccountManager.getInstance(getApplicationContext()).getUserInfo().userId;
        Log.i(TAG, "is connect : " + RTCClientManger.GetClient().isConnected());
        if (!RTCClientManger.GetClient().isConnected()) {
            connectRTCServer();
        }
        Log.i(TAG, "on create");

    }

    /**
     * Disconnects and destroys the shared RTC client on leaving; the next onCreate checks
     * isConnected before connecting again.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SharedPrefs.putInt(this, "test", 0);
        RTCClientManger.GetClient().disconnect();
        RTCClientManger.GetClient().destroy();
    }

    /**
     * Event handlers are registered before the refresh, and the refresh runs only after login has
     * succeeded.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initRTCEventCallback();
        Log.i(TAG, "onresume mIsSigLogin : " + mIsSigLogin);
        if (mIsSigLogin) {
            getVolunteerList();
        }
    }

    /**
     * Sorts the full list by Expert's natural ordering, then keeps only experts with isLogin equal
     * to 1. For example, sorted [A(1), B(0), C(1)] gives the shown list [A, C]. Clearing first
     * means no row carries over from an earlier sort.
     */
    public void sortOnlineExperts() {
        mOnlineVolunteerList.clear();
        Log.i(TAG, "sort expert");
        Collections.sort(mVolunteerList);
        for (int i = 0; i < mVolunteerList.size(); i++) {
            if (mVolunteerList.get(i).isLogin == 1) {
                mOnlineVolunteerList.add(mVolunteerList.get(i));
            }
        }
        Log.i(TAG, "mOnlineVolunteerList size  : " + mOnlineVolunteerList.size());
        mAdapter.notifyDataSetChanged();
    }

    public void getVolunteerList() {
        // A new empty list before the request, so the full list stays empty until it succeeds and
        // the queries still pending for the old list no longer reach it. The shown list keeps its
        // old rows until the next sort.
        mVolunteerList = new ArrayList<>();
        Log.i(TAG, "getVolunteerList");
        // On failure nothing else happens: no sort is posted and no retry is made, so the next
        // refresh comes from a presence event or onResume.
        VolunteerManager.getInstance(RemoteAssistanceActivity.this).getExpertList(new VolunteerManager.OnDoctorListCallback() {
            @Override
            public void onDoctorListSuccess(List<Expert> doctorList) {
                // A list of its own for each reply, so two overlapping refreshes don't add up.
                mVolunteerList = new ArrayList<>(doctorList);
                if (!doctorList.isEmpty()) {
                    Log.i(TAG, "expert: " + doctorList.get(0).user_id);
                    Log.i(TAG, "expert: " + doctorList.get(0).user_name);
                }
                // This passes the very object just stored in mVolunteerList; the responses compare
                // against that identity to know whether their list is still current.
                getAllSigUserIdsByBD(mVolunteerList);
            }

            @Override
            public void onDoctorListFailure() {
                Log.i(TAG, "get doctor failure");
            }

        });
    }


    /**
     * Queries every expert at once, and the responses may arrive in any order. With 3 experts, the
     * third response of any kind makes mSortCount 3, which posts a single SORT_EXPERT and resets
     * the counter. Responses for a list that a later refresh has replaced are ignored.
     */
    public void getAllSigUserIdsByBD(final List<Expert> allExperts) {
        Log.i(TAG, "mDoctorList size getSigUserIdsByBDTest : " + allExperts.size());
        // An empty list returns before any query is sent, so no SORT_EXPERT is posted and the
        // shown list keeps its old rows.
        if (allExperts == null || allExperts.size() <= 0) return;
        // The counter is reset under the same lock the callbacks use, before any query is sent.
        synchronized (this) {
            mSortCount = 0;
        }

        for (int i = 0; i < allExperts.size(); i++) {
            // The index is captured for each query, so every response writes to the expert it
            // asked about whatever order the answers arrive in.
            final int index = i;
            String userId = allExperts.get(i).user_id;
            RTCClientManger.GetClient().queryInnerIDs(userId, new RTCResponseListener() {
                @Override
                public void onResponse(int code, Object obj, String message, int requestId) {
                    synchronized (RemoteAssistanceActivity.this) {
                        if (allExperts != mVolunteerList) return;
                        mSortCount++;

                        // A failed query still counts toward the batch, so a failed last reply
                        // also posts the sort; that expert keeps whatever isLogin value it already
                        // had.
                        if (code != Constant.RESULT_SUCCESS) {
                            if (mSortCount == allExperts.size()) {
                                mSortCount = 0;
                                mHandler.sendEmptyMessage(SORT_EXPERT);
                            }
                            return;
                        }
                        JSONObject data = (JSONObject)obj;
                        try {
                            JSONArray jsonArray = (JSONArray) data.get("inner_uids");
                            String socialId = (String) data.get("social_uid");
                            Log.i(TAG, " get array length : " + jsonArray.length());
                            // An expert counts as online only if at least one inner id comes back,
                            // and the first one is taken as its signaling id. An empty id still
                            // marks the expert online but leaves sig_user_id unchanged.
                            if (jsonArray.length() > 0) {
                                JSONObject jsonObject = jsonArray.getJSONObject(0);
                                Log.i(TAG, " socialId : " + socialId);
                                String sigUserId = jsonObject.getString("user_id");
                                if (!TextUtils.isEmpty(sigUserId)) {
                                    Log.i(TAG, " get sigUserId id : " + sigUserId);
                                    allExperts.get(index).sig_user_id = sigUserId;
                                }
                                allExperts.get(index).isLogin = 1;
                                Log.i(TAG, " query online deoctor :  " + allExperts.get(index).toString());
                                Log.i(TAG, " mVolunteerList :  " + mVolunteerList.get(index).toString());
                            }
                            // This check sits inside the try, so when parsing throws, the response
                            // is counted but does not post the sort.
                            if (mSortCount == allExperts.size()) {
                                mSortCount = 0;
                                mHandler.sendEmptyMessage(SORT_EXPERT);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Queries the clicked expert's inner ids again instead of using the id stored during the
     * refresh, and starts the call screen only on a success code; any other code returns silently.
     */
    public void getSigUserIdByBDI(final Expert expert, final String cameraType) {
        Log.i(TAG, expert.toString());

        RTCClientManger.GetClient().queryInnerIDs(expert.user_id, new RTCResponseListener() {
            @Override
            public void onResponse(int code, Object obj, String message, int requestId) {
                if (code != Constant.RESULT_SUCCESS) return;
                JSONObject data = (JSONObject)obj;
                try {
                    JSONArray jsonArray = (JSONArray) data.get("inner_uids");
                    Log.i(TAG, "array length : " + jsonArray.length());
                    for (int j = 0; j < jsonArray.length(); j++) {
                        String sigUserId = jsonArray.getJSONObject(j).getString("user_id");
                        Log.i(TAG, "sig user id : " + sigUserId);
                    }
                    // Index 0 is read after the logging loop; an empty array makes getJSONObject
                    // throw JSONException, which is caught, so no call starts.
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    String sigUserId = jsonObject.getString("user_id");
                    expert.sig_user_id = sigUserId;
                    mCalledSigUserId = sigUserId;

                    // The expert object goes in as an intent extra, so Expert must be Serializable
                    // or Parcelable for this putExtra to compile; the callee id and camera type
                    // use the keys from Constant.
                    Intent intent = new Intent(RemoteAssistanceActivity.this, StartVideoActivity.class);
                    intent.putExtra(Constant.EXTRA_CALLEE_ID, mCalledSigUserId);
                    intent.putExtra(Constant.DOCTOR_INFO, expert);
                    intent.putExtra(Constant.EXTRA_CAMERA_TYPE, cameraType);
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Static adapter that holds its activity and reads mOnlineVolunteerList on every call, so it
     * shows the list as it stands when the view asks; every item id is 0.
     */
    public static class ContactAdapter extends BaseAdapter {
        final RemoteAssistanceActivity activity;

        public ContactAdapter(RemoteAssistanceActivity activity) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return activity.mOnlineVolunteerList.size();
        }

        @Override
        public Object getItem(int position) {
            return activity.mOnlineVolunteerList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Rows are inflated only when no recycled view is given and are then reused through
            // the ViewHolder tag; each reuse resets the name and the default portrait so no data
            // from an earlier row stays visible.
            if (convertView == null) {
                activity.mInflater = LayoutInflater.from(activity);
                convertView = activity.mInflater.inflate(R.layout.view_contacts_item, null);
                holder = new ViewHolder();

                holder.mIvPortrait = (NetworkImageView) convertView.findViewById(R.id.iv_portrait);
                holder.mTvName = (TextView) convertView.findViewById(R.id.tv_name);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.mTvName.setText(activity.mOnlineVolunteerList.get(position).doctor_name);
            holder.mIvPortrait.setImageResource(R.drawable.default_portrait);

            return convertView;
        }
    }

    /**
     * Keeps the row views found at inflation, so reused rows skip findViewById.
     */
    public static class ViewHolder{
        public NetworkImageView mIvPortrait;

        TextView mTvName;
    }
}
