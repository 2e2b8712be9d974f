/*
 * Stand-in for the serenegiant UVC camera service client (com.serenegiant.serviceclient.CameraClient).
 * No camera service or native driver: the client holds the selected UsbDevice, asks UsbManager for
 * permission when it lacks it, and takes each still frame from the image file (JPEG or PNG) named
 * by the system property "uvc.still", re-encoded as JPEG. Callbacks run on the main thread; a
 * detach of the selected device ends the client with onDisconnect.
 */
package com.serenegiant.serviceclient;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.uvccamera4.UVCCameraManager;

import java.io.FileOutputStream;
import java.io.IOException;

public class CameraClient {
    private static final String TAG = "CameraClient";
    /** System property naming the image file that stands for what the camera sees. */
    public static final String PROPERTY_STILL = "uvc.still";
    private static final String ACTION_USB_PERMISSION = "com.serenegiant.USB_PERMISSION";

    private final Context mContext;
    private final ICameraClientCallback mCallback;
    private final UsbManager mUsbManager;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile UsbDevice mDevice;
    private volatile boolean mOpened;
    private boolean mListening;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (device == null || !device.equals(mDevice)) {
                return;
            }
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction())) {
                mDevice = null;
                mOpened = false;
                mListening = false;
                mContext.unregisterReceiver(this);
                mCallback.onDisconnect();
            } else if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                open();
            } else {
                Log.w(TAG, "permission denied for " + device.getDeviceName());
            }
        }
    };

    public CameraClient(Context context, ICameraClientCallback callback) {
        mContext = context.getApplicationContext();
        mCallback = callback;
        mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
    }

    /**
     * Picks the device the next connect opens, and starts watching for its detach.
     */
    public void select(UsbDevice device) {
        mDevice = device;
        if (!mListening) {
            mListening = true;
            IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED);
            filter.addAction(ACTION_USB_PERMISSION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                mContext.registerReceiver(mReceiver, filter);
            }
        }
    }

    /**
     * Opens the selected device and calls onConnect, after asking for permission if needed.
     */
    public void connect() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                UsbDevice device = mDevice;
                if (device == null) {
                    return;
                }
                if (mUsbManager.hasPermission(device)) {
                    open();
                } else {
                    Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(mContext.getPackageName());
                    mUsbManager.requestPermission(device, PendingIntent.getBroadcast(mContext, 0, intent,
                            PendingIntent.FLAG_MUTABLE));
                }
            }
        });
    }

    private void open() {
        mOpened = true;
        mCallback.onConnect();
    }

    /**
     * Closes the device whose hashCode is given but keeps it selected, so connect can open it
     * again. No callback.
     */
    public void release(int id) {
        UsbDevice device = mDevice;
        if (device != null && device.hashCode() == id) {
            mOpened = false;
        }
    }

    /**
     * Writes a still frame as JPEG to callback.mFilePath on the calling thread, then calls
     * onPictureTake with that path, or with null when the device is not open or no frame could be
     * written.
     */
    public void captureStill(UVCCameraManager.TakePictureCallback callback) {
        String path = null;
        String still = System.getProperty(PROPERTY_STILL);
        Bitmap frame = mOpened && still != null ? BitmapFactory.decodeFile(still) : null;
        if (frame != null) {
            try (FileOutputStream out = new FileOutputStream(callback.mFilePath)) {
                if (frame.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                    path = callback.mFilePath;
                }
            } catch (IOException e) {
                Log.w(TAG, "captureStill: " + e);
            }
        } else {
            Log.w(TAG, "captureStill: no frame (opened " + mOpened + ", " + PROPERTY_STILL + "=" + still + ")");
        }
        callback.onPictureTake(path);
    }
}
