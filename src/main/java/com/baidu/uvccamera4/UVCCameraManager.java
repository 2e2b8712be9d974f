/*
 * A single process-wide manager that watches USB for devices matching a fixed filter and opens the
 * first listed one through a CameraClient. It tracks the mode in TCameraState and broadcasts
 * connect and disconnect intents. getPicture posts a request to a background HandlerThread, which
 * picks one of ten rotating file paths and asks the client to capture a still.
 * TakePictureCallback.onPictureTake posts back to the same handler, which reads the saved file and
 * hands it to the JPEG and/or Bitmap callbacks. Listener callbacks, public methods and the handler
 * thread all read and write the same client, device and state fields.
 */
package com.baidu.uvccamera4;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.baidu.uvccamera4.util.Log;
import com.serenegiant.serviceclient.CameraClient;
import com.serenegiant.serviceclient.ICameraClientCallback;
import com.serenegiant.usb.DeviceFilter;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usb.USBMonitor.OnDeviceConnectListener;
import com.serenegiant.usb.USBMonitor.UsbControlBlock;
import com.serenegiant.widget.UVCCameraTextureView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class UVCCameraManager {
    private static final String TAG = "UVCCameraManager";
    public static final String ACTION_USB_CAMERA_CONNECT = "android.intent.action.CAMERA_CONNECT";
    public static final String ACTION_USB_CAMERA_DISCONNECT = "android.intent.action.CAMERA_DISCONNECT";
    public static final String KEY_CANCEL_TTS = "KeyCancelTTS";
    /**
     * Created once by getInstance; the Context passed on that first call is the one kept for the
     * manager's whole life.
     */
    private static UVCCameraManager sSelf = null;
    private static final int PREVIEW_MODE = 1;
    private static final int PREVIEW_WIDTH = 1280;
    private static final int PREVIEW_HEIGHT = 720;
    private UVCCameraTextureView mTextureView;
    Context mContext;
    UsbDevice mConnectedUSBDevice;
    /**
     * These three values feed the constructor's device filter: vendor 2760, class 239, subclass 2.
     */
    public static final int USB_UVC_VENDOR_ID = 2760;
    public static final int USB_UVC_CLASS = 239;
    public static final int USB_UVC_SUBCLASS = 2;
    
    private static final int MSG_CAPTURE_STILL_IMAGE = 1;
    private static final int MSG_PICTURE_TAKE = 2;
    private static final String THREAD_NAME = "uvccamera_manager";
    private static final String PIC_FOLDER = "/sdcard/liteeye/";
    CameraClient mCameraClient;
    MyHandler mHandler;
    private String mCameraParameter;
    /**
     * Starts EDisconnected and returns to it on either disconnect path. It becomes
     * ECameraForPicture on client connect or startCameraPicture, and ECameraForVideo after
     * stopCameraPicture.
     */
    TCameraState mCameraState;
    /**
     * Set by startCameraPicture so the next connect broadcast carries KEY_CANCEL_TTS=true. It is
     * cleared right after that broadcast and on both disconnect callbacks.
     */
    boolean mIsNeedCancelTTS;
    private final ICameraClientCallback mCameraListener;
    private USBMonitor mUSBMonitor;
    private OnDeviceConnectListener mDeviceConnectionListener;
    private static final boolean USE_SURFACE_ENCODER = false;

    /**
     * Counts file paths handed out; getFilePath uses it modulo 10.
     */
    private int mFileIndex;

    private UVCCameraManager(Context context) {
        this.mFileIndex = 0;
        this.mCameraState = TCameraState.EDisconnected;
        this.mIsNeedCancelTTS = false;
        // On connect, the broadcast gets the cancel extra only if the flag was set. The flag is
        // cleared before sending, and the state becomes picture mode.
        this.mCameraListener = new ICameraClientCallback() {
            public void onConnect() {
                Log.d(TAG, "ICameraClientCallback::onConnect");
                Intent intent = new Intent(ACTION_USB_CAMERA_CONNECT);
                if(mIsNeedCancelTTS) {
                    intent.putExtra(KEY_CANCEL_TTS, true);
                }

                mIsNeedCancelTTS = false;
                mContext.sendBroadcast(intent);
                mCameraState = TCameraState.ECameraForPicture;
            }

            public void onDisconnect() {
                Log.d(TAG, "ICameraClientCallback::onDisconnect");
                Log.d("uvccamera4", "onDisconnect");
                // Dropping the client here lets tryOpenUVCCamera build a fresh one on the next
                // attach.
                mCameraClient = null;
                mConnectedUSBDevice = null;
                mContext.sendBroadcast(new Intent(ACTION_USB_CAMERA_DISCONNECT));
                mCameraState = TCameraState.EDisconnected;
                mIsNeedCancelTTS = false;
            }
        };
        this.mDeviceConnectionListener = new OnDeviceConnectListener() {
            // Any attach of a matching device tries index 0. That only happens when no client
            // exists, so an attach while a camera is open does nothing.
            public void onAttach(UsbDevice device) {
                Log.d(TAG, "onAttach");
                tryOpenUVCCamera(true);
            }

            // Clears the same references as the client's onDisconnect, but sends no broadcast and
            // leaves mIsNeedCancelTTS as it is.
            public void onDettach(UsbDevice device) {
                Log.d(TAG, "onDettach");
                mCameraClient = null;
                mConnectedUSBDevice = null;
                mCameraState = TCameraState.EDisconnected;
            }

            public void onConnect(UsbDevice device, UsbControlBlock ctrlBlock, boolean createNew) {
                Log.d(TAG, "onConnect");
            }

            public void onDisconnect(UsbDevice device, UsbControlBlock ctrlBlock) {
                Log.d(TAG, "onDisconnect");
                mIsNeedCancelTTS = false;
            }

            public void onCancel() {
            }
        };
        this.mContext = context;
        this.mUSBMonitor = new USBMonitor(this.mContext, this.mDeviceConnectionListener);
        // The -1 fields are left unrestricted.
        this.mUSBMonitor.setDeviceFilter(new DeviceFilter(USB_UVC_VENDOR_ID, -1, USB_UVC_CLASS, USB_UVC_SUBCLASS, -1, null, null, null));
        // The listener is registered once here, while onResume and onPause toggle register and
        // unregister.
        this.mUSBMonitor.registerUSBListener();
        // Started once in the constructor; its looper runs all capture and file-reading work away
        // from the caller's thread.
        HandlerThread thread = new HandlerThread(THREAD_NAME);
        thread.start();
        this.mHandler = new MyHandler(thread.getLooper());
    }

    /**
     * Synchronized so concurrent first calls create only one instance; the context argument of
     * later calls is ignored.
     */
    public static synchronized UVCCameraManager getInstance(Context context) {
        if(sSelf == null) {
            sSelf = new UVCCameraManager(context);
        }

        return sSelf;
    }

    void tryOpenUVCCamera(boolean fromRedirect) {
        Log.d(TAG, "tryOpenUVCCamera:");
        if(this.mCameraClient == null) {
            this.openUVCCamera(0);
        }

    }

    public void openUVCCamera(int index) {
        Log.d(TAG, "openUVCCamera:index=" + index);
        List<UsbDevice> list = this.mUSBMonitor.getDeviceList();
        // Switches only if the list has an entry at index and it differs by hashCode from the
        // current device. An empty list, or the same device already selected, does nothing. An
        // existing client is reused and pointed at the new device.
        if(list.size() > index && (this.mConnectedUSBDevice == null || this.mConnectedUSBDevice.hashCode() != list.get(index).hashCode())) {
            this.mConnectedUSBDevice = list.get(index);
            if(this.mCameraClient == null) {
                this.mCameraClient = new CameraClient(this.mContext, this.mCameraListener);
                Log.d("uvccamera4", "new CameraClient");
            }

            Log.d("uvccamera4", "device is " + list.get(index).toString());
            this.mCameraClient.select(list.get(index));
            this.mCameraClient.connect();
        }

    }

    public void setCameraParameter(String parameter) {
        this.mCameraParameter = parameter;
        Log.d("uvcamera4", "camera parameter" + parameter);
    }

    public String getCameraParameter() {
        return this.mCameraParameter;
    }

    public void onResume() {
        Log.d(TAG, "UVCCameraManager::onResume");
        this.mUSBMonitor.register();
        if(this.mTextureView != null) {
            this.mTextureView.onResume();
        }

    }

    public void onPause() {
        this.mUSBMonitor.unregister();
        if(this.mTextureView != null) {
            this.mTextureView.onPause();
        }

    }

    public void setUVCCameraView(UVCCameraTextureView view) {
        this.mTextureView = view;
    }

    public TCameraState getCameraState() {
        return this.mCameraState;
    }

    /**
     * Acts only from video mode with a known device. It returns to picture mode, sets the
     * TTS-cancel flag and reconnects the existing client to the same device; from any other state
     * it does nothing.
     */
    public void startCameraPicture() {
        if(this.mCameraState == TCameraState.ECameraForVideo && this.mConnectedUSBDevice != null) {
            this.mIsNeedCancelTTS = true;
            this.mCameraState = TCameraState.ECameraForPicture;
            if(this.mCameraClient != null) {
                Log.d("uvccamera4", "startCameraPicture");
                this.mCameraClient.select(this.mConnectedUSBDevice);
                this.mCameraClient.connect();
            }
        }

    }

    /**
     * Mirror of startCameraPicture: acts only from picture mode, switches to video mode and asks
     * the client to release, passing the device's hashCode.
     */
    public void stopCameraPicture() {
        if(this.mCameraState == TCameraState.ECameraForPicture && this.mConnectedUSBDevice != null) {
            this.mCameraState = TCameraState.ECameraForVideo;
            if(this.mCameraClient != null) {
                this.mCameraClient.release(this.mConnectedUSBDevice.hashCode());
            }
        }

    }

    /**
     * The post-increment returns the current index before bumping it. For example, with mFileIndex
     * 5 the path is /sdcard/liteeye/test5.jpg, and at 10 it wraps back to test0.jpg, so newer
     * captures overwrite older files.
     */
    String getFilePath() {
        File folder = new File(PIC_FOLDER);
        if(!folder.exists()) {
            folder.mkdir();
        }

        // 循环使用 test0.jpg ~ test9.jpg
        StringBuilder builder = new StringBuilder();
        builder.append(PIC_FOLDER);
        builder.append("test");
        builder.append(String.format("%d", this.mFileIndex++ % 10));
        builder.append(".jpg");
        return builder.toString();
    }

    /**
     * With a null error callback, nothing happens at all. Otherwise the checks run in order:
     * neither result callback gives error 1, no client gives error 3, and only then is the request
     * queued. Results arrive later on the handler thread, not the caller's.
     */
    public void getPicture(JpegPictureCallback jpegPictureCallback, BitmapPictureCallback bitmapPictureCallback, PictureErrorCallback pictureErrorCallback) {
        Log.d("uvccamera4", "getPicture called");
        if(pictureErrorCallback != null) {
            if(jpegPictureCallback == null && bitmapPictureCallback == null) {
                pictureErrorCallback.onError(ERROR_PICTURE_CALLBACK_NOT_SET, "at least set one of jpeg and bitmap callback ");
                return;
            }

            if(this.mCameraClient != null) {
                Message msg = this.mHandler.obtainMessage(MSG_CAPTURE_STILL_IMAGE, new PictureCallWrapper(jpegPictureCallback, bitmapPictureCallback, pictureErrorCallback));
                this.mHandler.sendMessage(msg);
            } else {
                pictureErrorCallback.onError(ERROR_CAMERA_MANAGER_NOT_INIT, "CameraManager not init correctly");
            }
        }

    }

    /**
     * Only picture mode counts as connected; video mode returns false even with a device still
     * selected.
     */
    public boolean isCameraConnected() {
        return this.mCameraState == TCameraState.ECameraForPicture;
    }

    /**
     * An inner class so it can post to the manager's handler. It remembers the path it was created
     * for, and a reply for any other path, or null, reports error 4 at once on the calling thread
     * instead of being queued.
     */
    public class TakePictureCallback {
        public JpegPictureCallback mJpegPictureCallback;
        public BitmapPictureCallback mBitmapPictureCallback;
        public PictureErrorCallback mPictureErrorCallback;
        public String mFilePath;

        public TakePictureCallback(JpegPictureCallback jpegPictureCallback, BitmapPictureCallback bitmapPictureCallback, PictureErrorCallback errorCallback, String filePath) {
            this.mJpegPictureCallback = jpegPictureCallback;
            this.mBitmapPictureCallback = bitmapPictureCallback;
            this.mPictureErrorCallback = errorCallback;
            this.mFilePath = filePath;
        }

        public void onPictureTake(String path) {
            if(path != null && path.equals(this.mFilePath)) {
                Message msg = mHandler.obtainMessage(MSG_PICTURE_TAKE, this);
                mHandler.sendMessage(msg);
            } else {
                this.mPictureErrorCallback.onError(ERROR_PICTURE_TAKE, "picture take error");
            }

        }
    }

    /**
     * Carries the three callbacks from getPicture to the handler thread, before a file path has
     * been chosen.
     */
    static class PictureCallWrapper {
        public JpegPictureCallback mJpegPictureCallback;
        public BitmapPictureCallback mBitmapPictureCallback;
        public PictureErrorCallback mPictureErrorCallback;

        public PictureCallWrapper(JpegPictureCallback jpegPictureCallback, BitmapPictureCallback bitmapPictureCallback, PictureErrorCallback errorCallback) {
            this.mJpegPictureCallback = jpegPictureCallback;
            this.mBitmapPictureCallback = bitmapPictureCallback;
            this.mPictureErrorCallback = errorCallback;
        }
    }

    /**
     * Error codes passed as errorType to PictureErrorCallback.onError.
     */
    public static final int ERROR_PICTURE_CALLBACK_NOT_SET = 1;
    public static final int ERROR_PICTURE_ERROR_LISTENER_NOT_SET = 2;
    public static final int ERROR_CAMERA_MANAGER_NOT_INIT = 3;
    public static final int ERROR_PICTURE_TAKE = 4;

    public interface PictureErrorCallback {
        void onError(int errorType, String errorMsg);
    }

    public interface JpegPictureCallback {
        void onPictureReady(byte[] jpegData);
    }

    public interface BitmapPictureCallback {
        void onPictureReady(Bitmap pictureData);
    }

    public enum TCameraState {
        EDisconnected,
        ECameraForPicture,
        ECameraForVideo
    }

    /**
     * Runs the two steps of a capture in turn on one thread: the request (path chosen, capture
     * started), then the result (file read and delivered).
     */
    class MyHandler extends Handler {
        public MyHandler(Looper looper) {
            super(looper);
       }
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what) {
                case MSG_CAPTURE_STILL_IMAGE:
                    // If the client was dropped between posting and handling, the request is
                    // discarded and no callback of any kind runs.
                    if(mCameraClient != null && msg.obj instanceof PictureCallWrapper) {
                        PictureCallWrapper wrapper = (PictureCallWrapper)msg.obj;
                        // The path is chosen here on the handler thread, so all index increments
                        // happen on that one thread.
                        String filePath = getFilePath();
                        TakePictureCallback callback = new TakePictureCallback(wrapper.mJpegPictureCallback, wrapper.mBitmapPictureCallback, wrapper.mPictureErrorCallback, filePath);
                        mCameraClient.captureStill(callback);
                    }
                    break;
                case MSG_PICTURE_TAKE:
                    // The JPEG and Bitmap branches each check and read the same file on their own.
                    // With both callbacks set, both run, and a missing file reports error 4 twice.
                    if(msg.obj instanceof TakePictureCallback) {
                        TakePictureCallback callback = (TakePictureCallback)msg.obj;
                        if(callback.mJpegPictureCallback != null) {
                            File jpegFile = new File(callback.mFilePath);
                            if(jpegFile.exists()) {
                                // The buffer is sized from the file length, cast to int, and the
                                // whole array goes to the callback after one read.
                                byte[] jpegData = new byte[(int)jpegFile.length()];
                                FileInputStream fin = null;

                                try {
                                    fin = new FileInputStream(jpegFile);
                                    fin.read(jpegData);
                                    // A failed open or read reports error 4 instead of calling
                                    // the jpeg callback.
                                    callback.mJpegPictureCallback.onPictureReady(jpegData);
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                    callback.mPictureErrorCallback.onError(ERROR_PICTURE_TAKE, "pic file read error");
                                } catch (IOException e) {
                                    callback.mPictureErrorCallback.onError(ERROR_PICTURE_TAKE, "pic file read error");
                                }finally {
                                    if(fin != null) {
                                        try {
                                            fin.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } else {
                                callback.mPictureErrorCallback.onError(ERROR_PICTURE_TAKE, "pic file not exist");
                            }
                        }

                        if(callback.mBitmapPictureCallback != null) {
                            File file = new File(callback.mFilePath);
                            if(file.exists()) {
                                // BitmapFactory.decodeFile returns null for an undecodable file,
                                // and that null is passed to the callback as is.
                                Bitmap bitmap = BitmapFactory.decodeFile(callback.mFilePath);
                                callback.mBitmapPictureCallback.onPictureReady(bitmap);
                            } else {
                                callback.mPictureErrorCallback.onError(ERROR_PICTURE_TAKE, "pic file not exist");
                            }
                        }
                    }
            }

        }
    }

}
