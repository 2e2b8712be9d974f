/*
 * Holds the one RTCClient and the connection state in static fields, with a single manager
 * instance from GetInstance. Connect starts a helper thread that runs a Looper, but only when no
 * such thread exists, then asks the client to connect and turns connection events into
 * RTCClientListener calls while updating _connected. Disconnect quits that looper and clears the
 * thread so a later Connect starts a new one. Destroy releases the client and the instance, so the
 * next GetClient or GetInstance builds fresh ones.
 */
package com.baidu.liteduapp.video.rtc;

import android.os.Looper;
import android.util.Log;

import com.baidu.rtc.sdk.RTCClient;
import com.baidu.rtc.sdk.RTCEventListener;

import org.json.JSONObject;

public class RTCClientManger {
    static String TAG = "RTCClientManger";

    /**
     * Created lazily by GetClient and shared by every RTCApiManager call.
     */
    private static RTCClient _client = null;
    private static RTCClientManger instance = null;
    /**
     * Set true on open and reopen and false on timeout, close and Disconnect; isConnected returns
     * this last value.
     */
    static boolean _connected = false;
    private static Thread _thread = null;
    /**
     * Set from inside the helper thread after Looper.prepare, so it stays null briefly after the
     * thread starts.
     */
    static Looper _looper = null;

    private RTCClientManger() {

    }

    /**
     * Synchronized so concurrent first calls still produce one client.
     */
    public static synchronized RTCClient GetClient() {
        if (_client == null) {
            _client = new RTCClient();
        }
        return _client;
    }

    public static synchronized RTCClientManger GetInstance() {
        if(instance == null){
            instance = new RTCClientManger();
        }
        return instance;
    }

    public interface RTCClientListener{
        void onConnectReopen();
        void onConnectReopenFailure();
        void onConnected();
        void onConnectionClose();
        void onTimeout();
    }




    public void Connect(String url, final RTCClientListener listener) {
        // A thread left over from an earlier Connect is reused, but client.connect below is still
        // called again with a new listener.
        if (_thread == null) {
            _thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    Log.i(TAG, "thread start...");
                    Looper.prepare();
                    _looper = Looper.myLooper();
                    // Blocks until Disconnect quits the looper, after which run logs and the
                    // thread ends.
                    Looper.loop();
                    Log.i(TAG, "thread quit!");
                }
            });

            _thread.start();
        }

        GetClient().connect(url, new RTCEventListener() {
            @Override
            public void onEvent(String event, Object message) {
                if (event.equals("connection_open")) {
                    _connected = true;
                    listener.onConnected();
                } else if (event.equals("connection_timeout")) {
                    _connected = false;
                    listener.onTimeout();
                } else if (event.equals("connection_close")) {
                    _connected = false;
                    listener.onConnectionClose();
                } else if (event.equals("connection_reopen")) {
                    _connected = true;
                    // Reopen counts as success only when the message carries "logined" true;
                    // _connected is true in both branches.
                    if (((JSONObject) message).optBoolean("logined", false)) {
                        listener.onConnectReopen();
                    } else {
                        listener.onConnectReopenFailure();
                    }
                }
            }
        });
    }

    public void Destroy() {
        // Leaves _thread, _looper and _connected as they are; it only releases the client and the
        // instance.
        if (_client != null) {
            _client.destroy();
            _client = null;
            instance = null;
        }
    }

    public void Disconnect() {
        Log.e(TAG, "Disconnect: " + _connected);

        // Acts only after Connect has started the thread. Clearing _thread lets the next Connect
        // start a fresh one. The looper is still null while the new thread has not prepared it.
        if (_thread != null) {
            _connected = false;
            GetClient().disconnect();
            if (_looper != null) _looper.quit();
            _looper = null;
            _thread = null;
        }
    }

    public boolean isConnected(){
        return _connected;
    }



}
