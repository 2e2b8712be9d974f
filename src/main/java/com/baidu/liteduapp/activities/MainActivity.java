/*
 * Main recognition screen. It shows the camera state, a grid of features and the result text, and
 * runs the selected feature through FeatureManager when the user taps the recognise button or the
 * first-run guide. A broadcast receiver watches the external UVC camera, and while that camera is
 * connected the phone preview and the flashlight button are hidden. Listeners for feature changes
 * and taken photos are registered only while the screen is started. The result callback, Bluetooth
 * SCO routing, receiver and request queue are set up in onCreate and torn down in onDestroy.
 */
package com.baidu.liteduapp.activities;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.liteduapp.DuEyeApplication;
import com.baidu.liteduapp.R;
import com.baidu.liteduapp.camera.AppUpdateManager;
import com.baidu.liteduapp.dialog.ResultDialog;
import com.baidu.liteduapp.feature.FeatureManager;
import com.baidu.liteduapp.feature.FeatureRegister;
import com.baidu.liteduapp.feature.OnFeatureChangeListener;
import com.baidu.liteduapp.feature.OnPhotoTakeListener;
import com.baidu.liteduapp.feature.base.FeatureItem;
import com.baidu.liteduapp.service.TtsCallback;
import com.baidu.liteduapp.service.TtsManager;
import com.baidu.liteduapp.util.AppSettings;
import com.baidu.liteduapp.util.ClipboardUtil;
import com.baidu.liteduapp.util.DeviceInfo;
import com.baidu.liteduapp.util.FileUtil;
import com.baidu.liteduapp.views.BorderImageView;
import com.baidu.liteduapp.views.CameraPreview;
import com.baidu.liteduapp.views.FlashLightImageView;
import com.baidu.liteduapp.voice.VoiceController;
import com.baidu.uvccamera4.UVCCameraManager;

import java.util.ArrayList;

/**
 * Photo recognition activity
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /* views */
    private View cameraLayout;
    private CameraPreview cameraPreview;
    private ImageView statusImage;
    private ImageView logoImage;
    private FlashLightImageView flashlightButton;

    private GridView featureGrid;
    BorderImageView captureButton;
    private FeatureGridAdapter featureAdapter;
    TextView resultText;
    TextView copyButton;
    private ImageView personalButton;

    private View recogButton;
    private View guideView;

    private UVCCameraManager cameraManager;
    private AppUpdateManager updateManager;
    private CameraConnectReceiver cameraReceiver;

    ArrayList<FeatureItem> features;
    /**
     * Index into FeatureRegister's features. It starts at 1, so the second feature stays selected
     * until the user picks another.
     */
    int selectedFeature = 1;

    private Handler handler = new Handler();

    private OnFeatureChangeListener featureListener = new FeatureChangeHandler(this);

    private OnPhotoTakeListener photoListener = new PhotoTakeHandler(this);

    private TtsCallback resultCallback = new FeatureStatusListener(this);
    /**
     * While this is null, tapping the capture button does nothing.
     */
    Bitmap capturedBitmap;
    private AudioManager audioManager;

    private void initViews() {
        cameraLayout = findViewById(R.id.layout_camera);
        cameraPreview = (CameraPreview) findViewById(R.id.preview);
        statusImage = (ImageView) findViewById(R.id.img_status);
        logoImage = (ImageView) findViewById(R.id.img_logo);
        flashlightButton = (FlashLightImageView) findViewById(R.id.switch_flashlight);
        flashlightButton.setOnClickListener(this);
        flashlightButton.setCurrentMode(AppSettings.getFlashLightMode(this));
        captureButton = (BorderImageView) findViewById(R.id.image_capture_bottom);
        captureButton.setOnClickListener(this);

        recogButton = findViewById(R.id.recog);
        recogButton.setOnClickListener(this);

        // Shared static feature list from FeatureRegister, kept by reference rather than copied
        // into this activity.
        features = FeatureRegister.sFeatures;
        featureGrid = (GridView) findViewById(R.id.grid);
        featureAdapter = new FeatureGridAdapter(this);
        featureGrid.setAdapter(featureAdapter);
        // Colour 0 is fully transparent, so the grid draws no selector highlight of its own over
        // items.
        featureGrid.setSelector(new ColorDrawable(0));

        personalButton = (ImageView) findViewById(R.id.personal);
        personalButton.setOnClickListener(this);

        resultText = (TextView) findViewById(R.id.text_result);
        resultText.setMovementMethod(ScrollingMovementMethod.getInstance());

        copyButton = (TextView) findViewById(R.id.text_copy_to_clipboard);
        copyButton.setOnClickListener(this);

        guideView = findViewById(R.id.guide_tap);
        guideView.setOnClickListener(this);

        // This call needs cameraManager, so onCreate must assign cameraManager before it calls
        // initViews.
        setGuideVisible(!cameraManager.isCameraConnected());
    }

    /**
     * Set selected feature. Selected feature will be highlighted in features list
     */
    final void setSelectedFeature(int position) {
        selectedFeature = position;
        // Redraws the grid so the adapter can show the new selection.
        featureAdapter.notifyDataSetChanged();

        // for tts
        if (DeviceInfo.isEnglish(getApplicationContext())) {
            recogButton.setContentDescription(
                    "Start" + "\n"
                            + FeatureRegister.getFeatureItem(position).getDisplayName(getApplicationContext()));
        } else {
            recogButton.setContentDescription(
                    "执行" + FeatureRegister.getFeatureItem(position).getDisplayName(getApplicationContext()));
        }
    }

    private void setGuideVisible(boolean visible) {
        // The guide shows only when asked for and when the user has not dismissed it before. The
        // guide-tap handler in onClick saves the dismissal flag.
        if (visible && !(AppSettings.isGuideTapShown(this))) {
            guideView.setVisibility(View.VISIBLE);
        } else {
            guideView.setVisibility(View.GONE);
        }
    }

    private void registerCameraReceiver() {
        cameraReceiver = new CameraConnectReceiver(this);
        IntentFilter filter = new IntentFilter();
        // Custom actions for the external camera. The receiver is unregistered in onDestroy, so
        // registration and unregistration must stay paired.
        filter.addAction("android.intent.action.CAMERA_CONNECT");
        filter.addAction("android.intent.action.CAMERA_DISCONNECT");
        registerReceiver(cameraReceiver, filter);
    }

    final void updateCameraState(boolean connected) {
        // When connected, the status light turns green, the camera layout is shown, and the phone
        // preview, flashlight and guide are hidden. When disconnected, the reverse happens, and
        // the guide still depends on its shown-once flag.
        if (connected) {
            statusImage.setImageResource(R.drawable.nav_light_green);
            cameraLayout.setVisibility(View.VISIBLE);
            cameraPreview.setVisibility(View.GONE);
            flashlightButton.setVisibility(View.GONE);
            setGuideVisible(false);
        } else {
            statusImage.setImageResource(R.drawable.nav_light_red);
            cameraLayout.setVisibility(View.GONE);
            cameraPreview.setVisibility(View.VISIBLE);
            flashlightButton.setVisibility(View.VISIBLE);

            setGuideVisible(true);
        }
    }


    private void startRecognition() {
        // Clears the previous result, stops any speech still playing and hides the copy button
        // before the new run, so stale text cannot be copied or heard.
        resultText.setText("");

        TtsManager.getInstance().stop();

        copyButton.setVisibility(View.GONE);

        FeatureManager.getInstance().process(selectedFeature,
                "event_use_feature_via_button", resultCallback);
    }

    private void openPersonal() {
        startActivity(new Intent(this, PersonalActivity.class));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.personal:
                openPersonal();
                break;
            case R.id.switch_flashlight:
                // toggleMode returns the new mode. It is applied to the preview and saved, so
                // initViews restores it on the next launch.
                int mode = flashlightButton.toggleMode();
                cameraPreview.setFlashLight(mode);
                AppSettings.setFlashLightMode(this, mode);
                break;
            case R.id.image_capture_bottom:
                String content = resultText.getText().toString();
                // The dialog shows the last bitmap with whatever text is currently displayed,
                // which may be empty.
                if (null != capturedBitmap) {
                    new ResultDialog(this, capturedBitmap, content).show();
                }
                break;
            case R.id.text_copy_to_clipboard:
                ClipboardUtil.copyText(this, resultText.getText().toString());
                Toast.makeText(this, getString(R.string.str_hint_copy_to_clipboard), Toast.LENGTH_LONG).show();
                break;
            case R.id.recog:
                startRecognition();
                break;
            case R.id.guide_tap:
                guideView.setVisibility(View.GONE);
                // Saved so that setGuideVisible never shows the guide again.
                AppSettings.setGuideTapShown(this, true);
                startRecognition();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (DuEyeApplication.useBluetoothSco) {
            // Call mode is set before SCO is switched on. onDestroy undoes these steps in reverse
            // order.
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            // start audio routing to bluetooth
            audioManager.setBluetoothScoOn(true);
            audioManager.startBluetoothSco();
        }

        cameraManager = UVCCameraManager.getInstance(getApplicationContext());
        initViews();
        // Sets the initial views for the current connection. Later changes are reported by
        // broadcasts to the receiver registered below.
        if (cameraManager.isCameraConnected()) {
            updateCameraState(true);
        } else {
            updateCameraState(false);
        }

        featureGrid.setOnItemClickListener(new FeatureItemClickListener(this));

        // Cleared in onDestroy before FeatureManager is released.
        FeatureManager.getInstance().setOnResultCallback(resultCallback);

        registerCameraReceiver();

        if (DuEyeApplication.voiceEnabled) {
            VoiceController.getInstance().requestWakeup();
        }

        updateManager = new AppUpdateManager(getApplicationContext(), handler);
        updateManager.checkUpdate(this, false);

        // The request queue runs for this activity's lifetime and is stopped in onDestroy.
        DuEyeApplication.getRequestQueue().start();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Removed so FeatureManager no longer holds this activity's callback before it is
        // released.
        FeatureManager.getInstance().setOnResultCallback(null);
        FeatureManager.getInstance().release();

        unregisterReceiver(cameraReceiver);
        if (DuEyeApplication.useBluetoothSco) {
            // stop audio routing
            audioManager.stopBluetoothSco();
            audioManager.setBluetoothScoOn(false);
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }

        if (DuEyeApplication.voiceEnabled) {
            VoiceController.getInstance().cancelVoice();
        }
        DuEyeApplication.getRequestQueue().stop();
        TtsManager.getInstance().stop();

        // Removes the temporary directory. PhotoActivity uses the same path as its cache
        // directory, so camera photos written there are removed too.
        FileUtil.deletePath(DuEyeApplication.tempDir);
        updateManager.destroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered here and removed in onStop, so these handlers receive events only while the
        // screen is visible.
        FeatureManager.getInstance().registerFeatureChangeListener(featureListener);
        FeatureManager.getInstance().registerBitmapTakeListener(photoListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FeatureManager.getInstance().unregisterFeatureChangeListener(featureListener);
        FeatureManager.getInstance().unregisterBitmapTakeListener(photoListener);
    }
}
