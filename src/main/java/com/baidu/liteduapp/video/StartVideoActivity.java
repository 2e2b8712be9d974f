/*
 * Runs an outgoing video call to an expert. It shows the expert's details and loops the default
 * alarm sound while waiting, then creates a local stream and an RTC session, and invites the
 * callee once the session id arrives. Callbacks from RTCApiManager settle the invitation (busy,
 * reject, error, timeout, accept), and events from the RTC client mark the call connected or close
 * the screen when the callee leaves. The flags mIsSuccessChat, mIsCancel and mInviteSettled are
 * shared across those callbacks and decide whether leaving hangs up or cancels, and whether
 * onDestroy still cancels. Stopping the ring and switching to the connected view go through
 * mHandler.
 */
package com.baidu.liteduapp.video;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.TextView;

import com.baidu.liteduapp.DuEyeApplication;
import com.baidu.liteduapp.R;
import com.baidu.liteduapp.activities.BaseActivity;
import com.baidu.liteduapp.service.TtsManager;
import com.baidu.liteduapp.util.AudioRouteManager;
import com.baidu.liteduapp.video.request.ExpertResponse;
import com.baidu.liteduapp.video.rtc.RTCApiManager;
import com.baidu.liteduapp.video.rtc.RTCClientManger;
import com.baidu.liteduapp.voice.VoiceController;
import com.baidu.rtc.sdk.RTCEventListener;
import com.baidu.rtc.sdk.RTCResponseListener;
import com.baidu.rtc.sdk.SessionInitParam;
import com.baidu.uvccamera4.UVCCameraManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

public class StartVideoActivity extends BaseActivity implements View.OnClickListener {
    static final String TAG = StartVideoActivity.class.getSimpleName();
    private static final int REMOTE_STREAM_CREATE = 10000; // 创去远程流
    private static final int HANG_UP = 10001;
    //用于播放提示音
    MediaPlayer mMediaPlayer = new MediaPlayer();
    /**
     * Set only by the remote_stream_created event. Once true, leaving the screen calls hangUp
     * instead of cancelCall.
     */
    boolean mIsSuccessChat = false;
    /**
     * Set by cancelCall or when the callee answers. While true, onInvitationTimeout does nothing,
     * so a late timeout neither speaks nor finishes the screen.
     */
    boolean mIsCancel = false;
    /**
     * True once the invitation reached a final answer (busy, error, reject or accept). onDestroy
     * reads it to decide whether it still has to cancel.
     */
    boolean mInviteSettled = false;
    private TextView mTvCallingVideo;
    private TextView mTvExpertName;
    private TextView mTvExpertTitle;
    private TextView mTvExpertHospital;
    private TextView mTvExpertDept;
    private CircleImageView mCivDoctor;
    private CircleImageView mCivCallingState;
    private Button mIvCancelCall;
    /**
     * Read from the intent in processExtraData. It is the invite target, and it is compared with
     * user_id in user_leave and user_offline events so that only the callee's departure closes the
     * screen.
     */
    String mCalleeId;
    private UVCCameraManager mUVCManager;
    /**
     * Null until onCreateSession delivers it. hangUp and cancelInvite both pass this value.
     */
    String mSessionId;
    Chronometer mChatTimer;
    // 上次按下返回键的时间
    private long mFirstPressTime;
    /**
     * The no-argument Handler binds to the looper of the thread that builds this activity. RTC
     * callbacks post here so that the player stop and the view changes in onSucceedCall run on
     * that thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case REMOTE_STREAM_CREATE:
                    onSucceedCall();
                    break;

                // isPlaying guards stop(). When the music volume was zero, playAlarmRing leaves
                // the player with a data source but never prepared, and MediaPlayer rejects stop()
                // in that state.
                case STOP_PLAY_MUSIC: {
                    if (mMediaPlayer.isPlaying()) {
                        mMediaPlayer.stop();
                    }
                }
                break;

                default:
                    break;
            }
        }
    };
    String cameraParam;
    /**
     * This is a static final compile-time constant, so the switch above can use it as a case label
     * even though it is declared later.
     */
    private static final int STOP_PLAY_MUSIC = 100002;
    private static final int USER_LEAVE = 10002;
    private static final int USER_ONLINE = 10003;
    /**
     * The default applies only until processExtraData replaces it with the intent extra, which is
     * null if the extra is absent. onSucceedCall compares it with CAMERA_UVC to pick the audio
     * route.
     */
    private String mCameraType = Constant.CAMERA_BACK;
    private AudioRouteManager mAudioOutputManager;
    private ExpertResponse.Result.Ret.Expert doctor;

    /**
     * One listener instance handles both session creation and the invitation. It is passed to
     * createSession and then on to invite from onCreateSession.
     */
    RTCApiManager.OnRTCEventListener rtcEventListener = new RTCApiManager.OnRTCEventListener() {
        @Override
        public void onAnswerCall() {
            mHandler.sendEmptyMessage(STOP_PLAY_MUSIC);
            // Marking the call as answered reuses the cancel flag only to silence a later timeout.
            mIsCancel = true;
        }

        @Override
        public void onCreateLocalSteam() {
            Log.i(TAG, "onCreateLocalSteam");
        }

        @Override
        public void onCloseLocalSteam() {
        }

        @Override
        public void onBusy() {
            // Busy, error and reject all speak the reason, stop the ring, mark the invite settled
            // and close the screen. Because the invite is settled, onDestroy sends no cancel for
            // it.
            TtsManager.getInstance().speak("对方正在忙线", TtsManager.nextSequence());
            Log.i(TAG, "  onBusy finish() ");
            mHandler.sendEmptyMessage(STOP_PLAY_MUSIC);
            mInviteSettled = true;
            finish();
        }

        @Override
        public void onCreateSession(String sessionId) {
            // The session id is needed before inviting, so the invite is sent from here and not
            // from callingExpert.
            mSessionId = sessionId;
            RTCApiManager.getInstance().invite(mCalleeId, sessionId, rtcEventListener);
        }

        @Override
        public void onInvitationError(String message) {
            TtsManager.getInstance().speak(message, TtsManager.nextSequence());
            Log.i(TAG, "  onInvitationError finish() ");
            mInviteSettled = true;
            finish();
        }

        @Override
        public void onInvitationTimeout() {
            // Unlike the other failure paths, a timeout does not set mInviteSettled, so onDestroy
            // still cancels the invite.
            if (!mIsCancel) {
                TtsManager.getInstance().speak("用户无应答", TtsManager.nextSequence());
                Log.i(TAG, "  onInvitationTimeout finish() ");
                mHandler.sendEmptyMessage(STOP_PLAY_MUSIC);
                finish();
            }
        }

        @Override
        public void onReject() {
            TtsManager.getInstance().speak("对方拒绝通话", TtsManager.nextSequence());
            Log.i(TAG, "  onReject finish() ");
            mHandler.sendEmptyMessage(STOP_PLAY_MUSIC);
            mInviteSettled = true;
            finish();
        }

        @Override
        public void onAccept() {
            mHandler.sendEmptyMessage(STOP_PLAY_MUSIC);
            // Acceptance only stops the ring and settles the invite. The connected view waits for
            // remote_stream_created.
            mInviteSettled = true;
        }
    };

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            createLocalStream();
        }
    };

    private void callingExpert() {
        // Camera picture mode is stopped before the local stream is created. onDestroy starts it
        // again if the camera state is ECameraForVideo. Voice input is cancelled here, and
        // onDestroy requests wakeup again.
        UVCCameraManager.getInstance(getApplicationContext())
                .stopCameraPicture();
        if (DuEyeApplication.voiceEnabled) {
            VoiceController.getInstance().cancelVoice();
        }
        // The local stream is created before the session, and the session reply then triggers the
        // invite through onCreateSession.
        createLocalStream();
        SessionInitParam param = new SessionInitParam();
        param.session_type = "media";
        RTCApiManager.getInstance().createSession(param, rtcEventListener);
    }

    private void initRTCEventCallback() {
        // Registered from onResume, so these handlers are registered again on every resume. Each
        // handler casts data to JSONObject and only logs a missing key.
        RTCClientManger.GetClient().on("event_error", new RTCEventListener() {
            @Override
            public void onEvent(String eventName, Object data) {
                try {
                    String errorInfo = ((JSONObject) data).getString("error_info");
                    Log.e(TAG, "[event_error] info: " + errorInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        RTCClientManger.GetClient().on("local_stream_created", new RTCEventListener() {
            @Override
            public void onEvent(String eventName, Object data) {
                Log.i(TAG, "event listener : local_stream_created");
            }
        });
        RTCClientManger.GetClient().on("remote_stream_created", new RTCEventListener() {

            @Override
            public void onEvent(String eventName, Object data) {
                Log.i(TAG, "remote_stream_created");
                // The flag is set on the RTC callback thread before the message is posted, so a
                // back press or cancel that comes after this point already picks hangUp.
                mIsSuccessChat = true;
                mHandler.sendEmptyMessage(REMOTE_STREAM_CREATE);

            }
        });
        RTCClientManger.GetClient().on("user_leave", new RTCEventListener() {
            @Override
            public void onEvent(String eventName, Object data) {
                try {
                    JSONObject object = (JSONObject) data;
                    String leaveUserId = object.getString("user_id");

                    // Only the callee leaving closes the screen. Other users leaving the session
                    // are ignored.
                    if (leaveUserId.equals(mCalleeId)) {
                        Log.i(TAG, "  user_leave finish() ");
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        RTCClientManger.GetClient().on("user_online", new RTCEventListener() {
            @Override
            public void onEvent(String eventName, Object data) {
                Log.i(TAG, "user_online");
                JSONObject object = (JSONObject) data;
                try {
                    // The user id is read but not kept. This handler only logs the event.
                    object.getString("user_id");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        RTCClientManger.GetClient().on("user_offline", new RTCEventListener() {
            @Override
            public void onEvent(String eventName, Object data) {
                try {
                    JSONObject object = (JSONObject) data;
                    String offlineUserName = object.getString("uname");
                    String offlineUserId = object.getString("user_id");
                    // This matches the user_leave handler: finish only for the callee, then log
                    // the name for every offline user.
                    if (offlineUserId.equals(mCalleeId)) {
                        Log.i(TAG, "user leave , stop music");
                        Log.i(TAG, "  user_offline finish() ");
                        finish();
                    }
                    Log.i(TAG, "user : " + offlineUserName + " offline " +
                            " offlineUserId ");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    private void initView() {
        mTvCallingVideo = (TextView) findViewById(R.id.tv_calling_video);
        mTvExpertName = (TextView) findViewById(R.id.tv_expert_name);
        mTvExpertTitle = (TextView) findViewById(R.id.tv_expert_title);
        mTvExpertHospital = (TextView) findViewById(R.id.tv_expert_hospital);
        mTvExpertDept = (TextView) findViewById(R.id.tv_expert_dept);
        mCivDoctor = (CircleImageView) findViewById(R.id.civ_doctor);
        mCivCallingState = (CircleImageView) findViewById(R.id.civ_calling_state);
        mChatTimer = (Chronometer) findViewById(R.id.chat_timer);
        mIvCancelCall = (Button) findViewById(R.id.btn_cancel_call);
        mTvCallingVideo.setText(R.string.str_calling_video);
        setDoctorInfo();
        mCivCallingState.startAnimation(AnimationUtils.loadAnimation(this, R.anim.calling_state));
    }

    final void onSucceedCall() {
        Log.i(TAG, "on success call");
        mTvCallingVideo.setVisibility(View.INVISIBLE);
        mChatTimer.setVisibility(View.VISIBLE);
        mCivCallingState.clearAnimation();
        mCivCallingState.startAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_show));
        mCivCallingState.setImageResource(R.drawable.connect_success);
        // The timer is started and then its base is set to the current elapsed time, so the
        // display counts from 00:00 at the moment the remote stream appeared.
        mChatTimer.start();
        mChatTimer.setBase(SystemClock.elapsedRealtime());

        // The route flag is true only for the UVC camera type, and false for every other type,
        // including the CAMERA_BACK default.
        if (mCameraType.equals(Constant.CAMERA_UVC)) {
            mAudioOutputManager.routeAudio(true);
        } else {
            mAudioOutputManager.routeAudio(false);
        }
    }

    /**
     * Also called from onNewIntent. It overwrites the callee, doctor and camera type, but it does
     * not refresh the views or restart the call.
     */
    private void processExtraData() {
        Intent intent = getIntent();
        mCalleeId = intent.getStringExtra(Constant.EXTRA_CALLEE_ID);
        doctor = intent.getParcelableExtra(Constant.DOCTOR_INFO);
        mCameraType = intent.getStringExtra(Constant.EXTRA_CAMERA_TYPE);
    }

    private void setListener() {
        mIvCancelCall.setOnClickListener(this);
    }


    /**
     * The ring is stopped and the session left before the invite is withdrawn. cancelInvite uses
     * mCalleeId and mSessionId as they are at this moment.
     */
    public void cancelCall() {
        mIsCancel = true;
        mHandler.sendEmptyMessage(STOP_PLAY_MUSIC);
        hangUp();
        RTCClientManger.GetClient().cancelInvite(mCalleeId, mSessionId, new RTCResponseListener() {
            @Override
            public void onResponse(int statusCode, Object response, String error_info, int seq) {
                Log.i(TAG, "res code :  " + statusCode + ",   res_info   :  " + response.toString() + ",   sig_name :  " + seq);

            }
        });
    }

    /**
     * The UVC manager's current camera parameter string is passed with the camera type. Success
     * and stream_create_error are only logged, and a failed stream does not end the call.
     */
    public void createLocalStream() {
        cameraParam = mUVCManager.getCameraParameter();
        Log.i(TAG, "camear param :  " + cameraParam);

        RTCClientManger.GetClient().createLocalStream(true,
                true, mCameraType, cameraParam, new RTCEventListener() {
                    @Override
                    public void onEvent(String eventName, Object data) {
                        if (eventName.equals("local_stream_created")) {
                            Log.i(TAG, " create local stream : local_stream_created");
                        } else if (eventName.equals("stream_create_error")) {
                            String errorInfo;
                            try {
                                errorInfo = ((JSONObject) data).getString("error_info");
                                Log.e(TAG, "createLocalStream failed:" + errorInfo);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * The local stream is closed whether leaving the session succeeds or fails. Only the success
     * branch stops the chat timer.
     */
    public void hangUp() {
        Log.i(TAG, "session_id  : " + mSessionId);
        RTCClientManger.GetClient().leaveSession(mSessionId, new RTCResponseListener() {
            @Override
            public void onResponse(int statusCode, Object response, String error_info, int seq) {
                Log.i(TAG, "res code :  " + statusCode + ",   res_info   :  " + response.toString() + ",   sig_name :  " + seq);
                if (statusCode == Constant.RESULT_SUCCESS) {
                    Log.i(TAG, "levate session success");
                    mChatTimer.stop();
                    RTCClientManger.GetClient().closeLocalStream(new RTCEventListener() {
                        @Override
                        public void onEvent(String eventName, Object data) {
                            if (eventName.equals("local_stream_closed")) {
                                Log.i(TAG, "local_stream_closed success");
                            }
                        }
                    });

                } else {
                    Log.i(TAG, "levate session failure");
                    RTCClientManger.GetClient().closeLocalStream(new RTCEventListener() {
                        @Override
                        public void onEvent(String eventName, Object data) {
                            if (eventName.equals("local_stream_closed")) {
                                Log.i(TAG, " levate session failure local_stream_closed success");
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Leaving needs two back presses within 2000 ms. mFirstPressTime starts at 0, so the first
     * press only records the time. For example, presses at 10000 and 11500 ms differ by 1500,
     * which is at most 2000, so the second press hangs up or cancels and then closes the screen. A
     * gap of 2500 ms only records the new time.
     */
    @Override
    public void onBackPressed() {
        long secondPressTime = System.currentTimeMillis();
        if (secondPressTime - mFirstPressTime > 2000) {
            mFirstPressTime = secondPressTime;
        } else {
            if (mIsSuccessChat) {
                hangUp();
            } else {
                cancelCall();
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the cancel button is handled. It ends the call, whatever its state, and closes the
        // screen right away without waiting for the RTC replies.
        switch (v.getId()) {
            case R.id.btn_cancel_call: {
                Log.i(TAG, "mIsSuccessChat  :  " + mIsSuccessChat);
                Log.i(TAG, "onclick finish   ");
                if (mIsSuccessChat == true) {
                    hangUp();
                } else {
                    cancelCall();
                }
                finish();
            }
            break;
            default:
                break;
        }
    }

    /**
     * The order matters. The audio route manager must exist before any connect event reaches
     * onSucceedCall. Extras must be read before initView shows the doctor and before callingExpert
     * uses mCameraType and the callee id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_expert);
        mUVCManager = UVCCameraManager.getInstance(getApplicationContext());
        mAudioOutputManager = new AudioRouteManager(this);
        mAudioOutputManager.register();
        processExtraData();
        initView();
        setListener();
        callingExpert();
        playAlarmRing(); // 播放本地提示音
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mChatTimer.stop();
        Log.i(TAG, "ondestroy");
        mAudioOutputManager.unregister();
        RTCClientManger.GetClient().closeLocalStream(new RTCEventListener() {
            @Override
            public void onEvent(String eventName, Object data) {
                Log.i(TAG, " ondestroy closeLocalStream success");
            }
        });

        // Picture mode is restored only when the camera is still in video state, which mirrors the
        // stopCameraPicture call in callingExpert.
        if (UVCCameraManager.TCameraState.ECameraForVideo == UVCCameraManager.getInstance(this)
                .getCameraState()) {
            UVCCameraManager.getInstance(this).startCameraPicture();
        }
        // mInviteSettled is set by onBusy, onInvitationError, onReject and onAccept, so those paths
        // skip the cancel here. A timeout, a back press, user_leave or user_offline still cancel
        // the invite on destroy.
        if (!mInviteSettled) {
            cancelCall();
        }
        // Wakeup is requested again only when voice is enabled, which matches the cancelVoice
        // guard in callingExpert.
        if (DuEyeApplication.voiceEnabled) {
            VoiceController.getInstance().requestWakeup();
        }
    }

    /**
     * setIntent comes first so that processExtraData reads the new intent and not the one the
     * activity started with.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        processExtraData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Signalling events are registered here rather than in onCreate, so they are registered
        // again after each pause and resume.
        initRTCEventCallback(); // 注册信令回调
    }

    /**
     * The looping ring keeps playing until a STOP_PLAY_MUSIC message arrives. Only
     * IllegalStateException and IOException are caught, and those are only logged, so the call
     * proceeds without a ring.
     */
    public void playAlarmRing() {

        Uri alarmSound = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_ALARM);
        Log.i(TAG, "play alarm");
        try {
            Log.i(TAG, "go");
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(this,
                    alarmSound);
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // The check uses the music stream volume, because the player is routed to
            // STREAM_MUSIC. If that volume is zero, nothing is prepared or started.
            int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            Log.i(TAG, "steam alarm : " + volume);
            if (volume != 0) {
                Log.i(TAG, "player music");
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mMediaPlayer.setLooping(true);
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            }
        } catch (IllegalStateException e) {
            Log.i(TAG, "go ecception ill");
            e.printStackTrace();
        } catch (IOException e) {
            Log.i(TAG, "go ecception io");
            e.printStackTrace();
        }
    }

    public void setDoctorInfo() {
        // doctor is null when the intent has no DOCTOR_INFO extra. In that case the labels keep
        // their layout text.
        if (doctor != null) {
            mTvExpertName.setText(doctor.doctor_name);
            mTvExpertTitle.setText(doctor.title);
            mTvExpertHospital.setText(doctor.hospital_name);
            mTvExpertDept.setText(doctor.department);
        }

    }
}
