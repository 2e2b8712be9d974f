/*
 * Stand-in for the serenegiant UVC library's USB monitor (com.serenegiant.usb.USBMonitor). It
 * listens for Android's USB_DEVICE_ATTACHED/DETACHED broadcasts and lists the devices that
 * UsbManager reports, keeping those that pass the device filter. On registering it reports the
 * matching devices already attached through onAttach, on the main thread.
 */
package com.serenegiant.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class USBMonitor {
    private final Context mContext;
    private final OnDeviceConnectListener mListener;
    private final UsbManager mUsbManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private DeviceFilter mFilter;
    private boolean mRegistered;

    public interface OnDeviceConnectListener {
        void onAttach(UsbDevice device);

        void onDettach(UsbDevice device);

        void onConnect(UsbDevice device, UsbControlBlock ctrlBlock, boolean createNew);

        void onDisconnect(UsbDevice device, UsbControlBlock ctrlBlock);

        void onCancel();
    }

    /**
     * The opened device handed to onConnect/onDisconnect by the real monitor. This stand-in opens
     * no device itself, so it never makes one.
     */
    public static final class UsbControlBlock {
        private UsbControlBlock() {
        }
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (device == null || !matches(device)) {
                return;
            }
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
                mListener.onAttach(device);
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction())) {
                mListener.onDettach(device);
            }
        }
    };

    public USBMonitor(Context context, OnDeviceConnectListener listener) {
        mContext = context.getApplicationContext();
        mListener = listener;
        mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
    }

    public void setDeviceFilter(DeviceFilter filter) {
        mFilter = filter;
    }

    /**
     * Starts listening and reports each matching device already attached. Does nothing while
     * registered.
     */
    public synchronized void registerUSBListener() {
        if (mRegistered) {
            return;
        }
        mRegistered = true;
        IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // The system sends these broadcasts, so the receiver is exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            mContext.registerReceiver(mReceiver, filter);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (UsbDevice device : getDeviceList()) {
                    mListener.onAttach(device);
                }
            }
        });
    }

    public void register() {
        registerUSBListener();
    }

    public synchronized void unregister() {
        if (mRegistered) {
            mRegistered = false;
            mContext.unregisterReceiver(mReceiver);
        }
    }

    /**
     * The attached devices that pass the filter, in UsbManager's order.
     */
    public List<UsbDevice> getDeviceList() {
        List<UsbDevice> list = new ArrayList<UsbDevice>();
        for (UsbDevice device : mUsbManager.getDeviceList().values()) {
            if (matches(device)) {
                list.add(device);
            }
        }
        return list;
    }

    private boolean matches(UsbDevice device) {
        return mFilter == null || mFilter.matches(device);
    }
}
