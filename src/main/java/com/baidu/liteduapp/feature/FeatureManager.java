/*
 * Singleton that turns a request for a recognition mode into a captured photo, an upload,
 * background recognition and a spoken result. process(mode, from, callback) checks connectivity,
 * switches the mode and tells listeners, then takes a picture from the UVC camera when one is
 * connected, or else from the local Camera. The image goes to JPEG and is uploaded through the app
 * request queue. On success a FeatureRunnable is posted to a background HandlerThread, and its
 * results come back through ResultCallbackHolder, which records them, may translate them and
 * speaks them only while their request id is still current. setLocalCamera must be called before
 * the non-UVC path can capture anything.
 */
package com.baidu.liteduapp.feature;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.baidu.liteduapp.DuEyeApplication;
import com.baidu.liteduapp.R;
import com.baidu.liteduapp.account.AccountInfo;
import com.baidu.liteduapp.account.AccountManager;
import com.baidu.liteduapp.feature.base.FeatureBase;
import com.baidu.liteduapp.feature.base.FeatureItem;
import com.baidu.liteduapp.feature.base.FeatureProcessParams;
import com.baidu.liteduapp.feature.base.FeatureResult;
import com.baidu.liteduapp.feature.base.IFeature;
import com.baidu.liteduapp.feature.base.ResponseListener;
import com.baidu.liteduapp.feature.uploadimage.JpegUploadRequest;
import com.baidu.liteduapp.http.api.RecognizeApi;
import com.baidu.liteduapp.service.TtsCallback;
import com.baidu.liteduapp.service.TtsManager;
import com.baidu.liteduapp.service.TtsText;
import com.baidu.liteduapp.util.AppSettings;
import com.baidu.liteduapp.util.DeviceInfo;
import com.baidu.liteduapp.util.ImageUtil;
import com.baidu.liteduapp.util.Logger;
import com.baidu.liteduapp.util.StatUtil;
import com.baidu.liteduapp.util.TranslateCallback;
import com.baidu.liteduapp.util.Translator;
import com.baidu.uvccamera4.UVCCameraManager;
import com.baidu.uvccamera4.UVCCameraManager.BitmapPictureCallback;
import com.baidu.uvccamera4.UVCCameraManager.JpegPictureCallback;
import com.baidu.uvccamera4.UVCCameraManager.PictureErrorCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class FeatureManager {

    protected static final String TAG = FeatureManager.class.getSimpleName();
    /**
     * Current feature mode, changed by changeFeature, by process when another mode is asked for,
     * and by getProcessingFeature; listeners hear only the changes made through changeFeature.
     */
    private int mMode = 1;
    /**
     * Built eagerly when the class loads, so the application context must already be available;
     * the constructor starts the background thread at that moment.
     */
    private static FeatureManager sInstance = new FeatureManager();
    private ArrayList<OnFeatureChangeListener> mAllFeatureChangeListeners = new ArrayList<OnFeatureChangeListener>();
    private ArrayList<OnPhotoTakeListener> mAllBitmapTakeListeners = new ArrayList<OnPhotoTakeListener>();
    /**
     * Raised once per capture in process; a result is spoken only if its params still carry this
     * value. Example: two quick presses give ids 3 and 4, so a result for 3 arriving afterwards is
     * dropped by checkRequestId.
     */
    int mCurrentRequestId = 0;
    private TtsCallback mUIResultCallback;
    /**
     * Looked up first by getProcessingFeature, keyed by the same mode numbers that FeatureRegister
     * uses.
     */
    private HashMap<Integer, IFeature> mFeaturesInstance = new HashMap<Integer, IFeature>();
    List<FeatureRunnable> mRuningFeatureRunnable = Collections.synchronizedList(new ArrayList<FeatureRunnable>());
    /**
     * Tracks runnables between post and finish or cancel, so cancelAllRunnable can reach
     * everything still pending. Finish comes on the background thread, post and cancel on the
     * main thread, so the list is synchronized.
     */
    OnFeatureRunnableCallback mFeatureRunnableCallback = new OnFeatureRunnableCallback() {

        @Override
        public void onStart(FeatureRunnable runnable) {
        }

        @Override
        public void OnFinish(FeatureRunnable runnable) {
            mRuningFeatureRunnable.remove(runnable);
        }

        @Override
        public void onCancel(FeatureRunnable runnable) {
            mRuningFeatureRunnable.remove(runnable);
        }

        @Override
        public void onPost(FeatureRunnable runnable) {
            mRuningFeatureRunnable.add(runnable);
        }

    };

    /**
     * Default speech callback that process passes for every capture: it speaks the text with a
     * fresh sequence number and keeps it for getLastResult, while errors speak the message itself.
     */
    TtsCallback mOnTTSPlayCallback = new TtsCallback() {

        @Override
        public void onTTSPlay(FeatureProcessParams params, TtsText response) {
            // A null text is neither spoken nor stored, so getLastResult keeps the previous
            // answer.
            if (response.text != null) {
                TtsManager.getInstance().speak(response.text, TtsManager.nextSequence());
                mLastResult = response.text;
            }
        }

        @Override
        public void onError(int errorcode, String msg, FeatureProcessParams params) {
            TtsManager.getInstance().speak(msg, TtsManager.nextSequence());
        }
    };

    Handler mUIHandler;
    private Handler mBackHandler;
    private HandlerThread mBackThread;
    private SoundPool mSoundPool;
    private UVCCameraManager mUVCameraManager;
    String mLastResult;
    Camera mLocalCamera;

    /**
     * Run at the start of every upload, so only the work for the newest capture stays queued on
     * the background thread.
     */
    private void cancelAllRunnable() {
        // A copy, because each cancel removes its runnable from the list.
        for (FeatureRunnable runnable : new ArrayList<FeatureRunnable>(mRuningFeatureRunnable)) {
            runnable.cancel();
        }
    }

    public static FeatureManager getInstance() {
        return sInstance;
    }

    /**
     * Called from the upload response, so recognition uses the mode current when the upload
     * finishes, not necessarily the one in effect at capture time.
     */
    final IFeature getProcessingFeature() {
        return getProcessingFeature(mMode);
    }

    /**
     * A cached instance is returned when present; otherwise a new one is made by reflection from
     * the registered item's class through its no-arg constructor. Instantiation errors are printed
     * and null is returned.
     */
    private IFeature getProcessingFeature(int type) {
        if (mMode != type) {
            mMode = type;
        }
        FeatureItem item = null;
        IFeature feature = null;
        if (mFeaturesInstance.containsKey(type)) {
            feature = mFeaturesInstance.get(type);
        } else {
            item = FeatureRegister.getFeatureItem(type);
            try {
                feature = ((FeatureBase) item.clazz.newInstance());
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return feature;
    }

    /**
     * The single background thread runs FeatureRunnables one after another; the UI handler carries
     * callbacks, listener calls and toasts to the main thread.
     */
    private FeatureManager() {
        mBackThread = new HandlerThread("background");
        mBackThread.start();
        mBackHandler = new Handler(mBackThread.getLooper());
        mUIHandler = new Handler(Looper.getMainLooper());
        mUVCameraManager = UVCCameraManager.getInstance(DuEyeApplication.getAppContext());
        mSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        // The shutter sound is loaded here once; playBing later plays it by sound id.
        mSoundPool.load(DuEyeApplication.getAppContext(), R.raw.kacha, 1);
    }

    private void playBing() {
        // Plays sound id 1 at full left and right volume, priority 0, no loop and normal rate.
        mSoundPool.play(1, 1, 1, 0, 0, 1);
    }

    private void playNoNetwork() {
        TtsManager.getInstance().speak(DuEyeApplication.getAppContext().getString(R.string.hint_nonetwork), TtsManager.nextSequence());
    }

    final void postBackRunnable(FeatureRunnable runnable) {
        // Tracked before it is posted, so a quick finish can't come before the add.
        mFeatureRunnableCallback.onPost(runnable);
        mBackHandler.post(runnable);
    }

    /**
     * Listeners are called in registration order on the caller's thread.
     */
    public void changeFeature(int mode) {
        mMode = mode;
        for (OnFeatureChangeListener listener : mAllFeatureChangeListeners) {
            listener.onFeatureChange(mMode);
        }
    }

    public int getFeatureMode() {
        return mMode;
    }

    /**
     * Id made of the current millis and a number from 0 to 999 drawn from a Random seeded with
     * those same millis. Example: at 5000 ms the id is "5000_n" with n fixed by that seed, so two
     * calls in the same millisecond give the same id.
     */
    public String getId() {
        long currentTimeMillis = System.currentTimeMillis();
        int nextInt = new Random(currentTimeMillis).nextInt(1000);
        String id = String.valueOf(currentTimeMillis) + "_" + String.valueOf(nextInt);
        return id;
    }

    public String getLastResult() {
        return mLastResult;
    }

    public void notifyBitmapTake(Bitmap bitmap) {
        for (OnPhotoTakeListener listener : mAllBitmapTakeListeners) {
            listener.onBitmapTake(bitmap);
        }
    }

    /**
     * Entry point for a capture: check the network, pick the mode, take the picture, then hand the
     * image to the upload overloads.
     */
    public void process(int mode, String from, TtsCallback callback) {
        ConnectivityManager cm = (ConnectivityManager) DuEyeApplication.getAppContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network only the spoken hint runs: no capture, no mode change, and the
        // request id is not raised.
        if (info != null) {
            if (mode != this.mMode) {
                this.changeFeature(mode);
            }
            final FeatureItem featureItem = FeatureRegister.getFeatureItem(mode);
            StatUtil.onEvent(DuEyeApplication.getAppContext(), from, featureItem.getEnName());
            // The help mode opens the activity named by the item's class instead of capturing;
            // NEW_TASK is needed because the start comes from the application context, not an
            // activity.
            if (mode == FeatureRegister.FEAUTRE_HELP) {
                Intent intent = new Intent(DuEyeApplication.getAppContext(), featureItem.clazz);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                DuEyeApplication.getAppContext().startActivity(intent);
            } else {

                final FeatureProcessParams params = new FeatureProcessParams();
                AccountInfo accountInfo = AccountManager.getInstance(DuEyeApplication.getAppContext()).getAccountInfo();
                // 已登录时才设置UID
                if (accountInfo != null && !TextUtils.isEmpty(accountInfo.uid)) {
                    params.setUid(accountInfo.uid);
                }
                // Raising the id before capture makes results still pending from earlier captures
                // fail checkRequestId.
                mCurrentRequestId++;
                params.setRequestId(mCurrentRequestId);
                params.setId(getId());
                params.setFeatureName(featureItem.getChName());
                // The UVC manager gets callbacks for JPEG bytes, a bitmap and errors; the item's
                // pictype decides which image is recognized, while the bitmap is always shown to
                // photo listeners.
                if (mUVCameraManager.isCameraConnected()) {
                    Log.d(TAG, "uv camera!!");
                    mUVCameraManager.getPicture(new JpegPictureCallback() {

                        @Override
                        public void onPictureReady(byte[] data) {
                            if (featureItem.pictype == FeatureItem.PICTYPE_JEPG) {
                                process(data, params, mOnTTSPlayCallback, callback);
                            }
                        }
                    }, new BitmapPictureCallback() {

                        @Override
                        public void onPictureReady(Bitmap bitmap) {
                            // With the test camera setting on, the bitmap is turned 90 degrees
                            // before both recognition and display.
                            if (AppSettings.isTestCameraSetting(DuEyeApplication.getAppContext())) {
                                bitmap = ImageUtil.rotateBitmap(bitmap, 90);
                            }
                            if (FeatureItem.PICTYPE_BMP == featureItem.pictype) {
                                process(bitmap, params, mOnTTSPlayCallback, callback);
                            }
                            final Bitmap aBitmapPic = bitmap;
                            mUIHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    notifyBitmapTake(aBitmapPic);
                                }
                            });
                        }
                    }, new PictureErrorCallback() {

                        @Override
                        public void onError(int error, String errorMsg) {
                            Log.w(TAG, "onError : " + errorMsg);
                        }
                    });
                } else {
                    Log.d(TAG, "local camera!!");
                    // The local path asks only for the JPEG callback of takePicture and decodes
                    // the bytes itself.
                    if (mLocalCamera != null) {
                        try {
                            mLocalCamera.takePicture(null, null, new PictureCallback() {

                                @Override
                                public void onPictureTaken(byte[] data, Camera camera) {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    // OCR keeps full resolution; other modes downsample by
                                    // sSampleSize, so a value of 2 halves width and height and
                                    // leaves a quarter of the pixels.
                                    if (mode != FeatureRegister.FEAUTRE_OCR_RECOGNITION) {
                                        options.inSampleSize = DuEyeApplication.sSampleSize;
                                    }
                                    // Rotated by the app's picture rotation so the uploaded image
                                    // and the preview shown to listeners are upright.
                                    final Bitmap bitmap = ImageUtil.rotateBitmap(
                                            BitmapFactory.decodeByteArray(data, 0, data.length, options),
                                            DuEyeApplication.sPictureRotation);
                                    process(bitmap, params, mOnTTSPlayCallback, callback);
                                    // Debug builds with picture saving on also write the
                                    // compressed JPEG to storage.
                                    if (DuEyeApplication.sDebug && DuEyeApplication.sSavePicture) {
                                        ImageUtil.saveJpeg(ImageUtil.compressToJpeg(bitmap, DuEyeApplication.sJpegQuality));
                                    }
                                    // takePicture stops the camera preview, so it is restarted
                                    // here on the main thread after listeners get the bitmap;
                                    // failure shows the camera error toast.
                                    mUIHandler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            notifyBitmapTake(bitmap);
                                            try {
                                                mLocalCamera.startPreview();
                                            } catch (Exception e) {
                                                Log.e(TAG, "LocalCamera.startPreview exception : " + e.getMessage());
                                                Toast.makeText(DuEyeApplication.getAppContext(),
                                                        DuEyeApplication.getAppContext().getString(R.string.desc_camera_error),
                                                        Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(DuEyeApplication.getAppContext(),
                                    DuEyeApplication.getAppContext().getString(R.string.desc_camera_error),
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Without a local camera set, only a camera error toast is shown, posted
                        // through the main-thread handler.
                        mUIHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(DuEyeApplication.getAppContext(),
                                        DuEyeApplication.getAppContext().getString(R.string.desc_camera_error), Toast.LENGTH_LONG)
                                        .show();
                            }
                        });
                    }
                }

            }
        } else {
            playNoNetwork();
        }
    }

    /**
     * Uses the callback set by setOnResultCallback, which may be null; the holder checks for null
     * before each call.
     */
    public void process(int mode, String from) {
        this.process(mode, from, mUIResultCallback);
    }

    /**
     * Compresses at the app's JPEG quality and goes on through the byte-array overload.
     */
    public void process(Bitmap bitmap, FeatureProcessParams params, TtsCallback callback, TtsCallback uiCallback) {
        byte[] data = ImageUtil.compressToJpeg(bitmap, DuEyeApplication.sJpegQuality);
        this.process(data, params, callback, uiCallback);

    }

    /**
     * Plays the shutter sound, cancels pending recognition, then uploads the JPEG. An error code
     * of 0 means the response is the image URL, which is stored in params before a FeatureRunnable
     * for the current mode is posted; any other code reports the error through the holder.
     */
    public void process(final byte[] jpeg, final FeatureProcessParams params, final TtsCallback callback,
            final TtsCallback uiCallback) {
        playBing();
        // Cancelling here, before the upload, stops older recognition work as soon as a newer
        // capture begins.
        cancelAllRunnable();
        JpegUploadRequest request = new JpegUploadRequest(jpeg, new ResponseListener<String>() {
            @Override
            public void onResponse(int errcode, String response, String msg) {
                Logger.debug(TAG, "code : " + errcode + " , error : " + msg + " , response : " + response);
                ResultCallbackHolder holder = new ResultCallbackHolder(callback, uiCallback);
                if (errcode == 0) {// 上传成功
                    params.setImageurl(response);
                    FeatureRunnable runnable = new FeatureRunnable(getProcessingFeature(), jpeg, params, holder,

                    mFeatureRunnableCallback);
                    postBackRunnable(runnable);
                } else if (holder != null) {
                    holder.onError(errcode, msg, params);
                }
            }
        });
        // The upload runs through the app's shared request queue; the listener above gets its
        // result.
        DuEyeApplication.getRequestQueue().add(request);
    }

    /**
     * Null and already-registered listeners are ignored, so each listener is called at most once
     * per bitmap.
     */
    public void registerBitmapTakeListener(OnPhotoTakeListener listener) {
        if (listener == null) {
            return;
        }
        if (!mAllBitmapTakeListeners.contains(listener)) {
            mAllBitmapTakeListeners.add(listener);
        }
    }

    /**
     * The listener gets the current mode at once, before being stored, even if it was already
     * registered.
     */
    public void registerFeatureChangeListener(OnFeatureChangeListener listener) {
        if (listener == null) {
            return;
        }
        listener.onFeatureChange(mMode);
        if (!mAllFeatureChangeListeners.contains(listener)) {
            mAllFeatureChangeListeners.add(listener);
        }
    }

    /**
     * Only drops the camera reference, so later local captures show the camera error toast until
     * setLocalCamera is called again.
     */
    public void release() {
        mLocalCamera = null;
    }

    public void setLocalCamera(Camera camera) {
        mLocalCamera = camera;
    }

    public void setOnResultCallback(TtsCallback callback) {
        mUIResultCallback = callback;
    }

    public void unregisterBitmapTakeListener(OnPhotoTakeListener listener) {
        if (mAllBitmapTakeListeners.contains(listener)) {
            mAllBitmapTakeListeners.remove(listener);
        }
    }

    public void unregisterFeatureChangeListener(OnFeatureChangeListener listener) {
        if (mAllFeatureChangeListeners.contains(listener)) {
            mAllFeatureChangeListeners.remove(listener);
        }
    }

    /**
     * Sends one record per recognition through RecognizeApi: the params id serves as task type,
     * the time is the current millis as text, and an empty recognition source becomes "default".
     */
    final void addResult(String response, final FeatureProcessParams params) {
        String uid = params.getUid();
        String taskType = params.getId();
        String featureName = params.getFeatureName();
        final String time = String.valueOf(System.currentTimeMillis());
        String path = params.getImageurl();
        String from = params.getRecogSource();
        String reqFrom = TextUtils.isEmpty(from)?"default" : from;
        RecognizeApi api = new RecognizeApi(DuEyeApplication.getAppContext());
        api.addRecord(reqFrom,featureName, taskType, path, response, time, uid,null);
    }

    /**
     * Pairs the feature callback with the UI callback for one request. Each outcome is first
     * recorded, then dropped if its request id is stale, else posted to the main thread, where the
     * UI callback runs before the feature callback.
     */
    public class ResultCallbackHolder implements OnResultCallback {
        TtsCallback mCallback;
        TtsCallback mUICallback;

        ResultCallbackHolder(TtsCallback callback, TtsCallback uiCallback) {
            mCallback = callback;
            mUICallback = uiCallback;
        }

        /**
         * Compares with the counter as it stands at the moment of the check, so any capture
         * started since then makes this request stale.
         */
        private boolean checkRequestId(FeatureProcessParams param) {
            int id = param.getRequestId();
            Log.d(TAG, "checkRequestId : " + id + "/" + mCurrentRequestId);
            return id == mCurrentRequestId;
        }

        private void doOnError(final int errorcode, final String msg, final FeatureProcessParams params) {
            if (!checkRequestId(params)) {
                return;
            }
            mUIHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (mUICallback != null) {
                        mUICallback.onError(errorcode, msg, params);
                    }
                    if (mCallback != null) {
                        mCallback.onError(errorcode, msg, params);
                    }
                }
            });
        }

        final void onTTSPlay(final FeatureProcessParams params, final TtsText response) {
            if (!checkRequestId(params)) {
                return;
            }
            mUIHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (mUICallback != null) {
                        mUICallback.onTTSPlay(params, response);
                    }
                    if (mCallback != null) {
                        mCallback.onTTSPlay(params, response);
                    }
                }
            });
        }

        @Override
        public void onError(int errorcode, String msg, FeatureProcessParams params) {
            // Errors are recorded with an empty result before the stale check, so stale errors are
            // still recorded.
            addResult("", params);
            doOnError(errorcode, msg, params);
        }

        @Override
        public void onResult(final FeatureResult result, final FeatureProcessParams params) {
            // The untranslated content is recorded whether or not it gets spoken.
            addResult(result.content, params);
            // 需要时先翻译结果再播报，翻译失败则播报原文
            if (DeviceInfo.isEnglish(DuEyeApplication.getAppContext()) && !DuEyeApplication.sSkipTranslate) {
                // Both translation outcomes go through onTTSPlay, which checks the request id
                // again, so a translation that finishes after a newer capture is dropped.
                Translator.translate(DuEyeApplication.getAppContext(), result.content, new TranslateCallback() {

                    @Override
                    public void onError() {
                        TtsText response = new TtsText();
                        response.text = result.content;
                        onTTSPlay(params, response);
                    }

                    @Override
                    public void onSuccess(String text) {
                        TtsText response = new TtsText();
                        response.text = text;
                        onTTSPlay(params, response);
                    }
                });

            } else {
                TtsText response = new TtsText();
                response.text = result.content;
                onTTSPlay(params, response);
            }
        }
    }
}
