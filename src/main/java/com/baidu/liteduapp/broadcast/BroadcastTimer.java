/*
 * Sorts press-and-release events into short press, double click and long press, and acts on each.
 * onReceiveDown and onReceiveUp store timestamps and flags in static fields that every caller
 * shares. A second release within 300 ms of the first is a double click that switches feature
 * mode, and a first press held 2000 ms or more is a long press that replays the last result.
 * Anything else schedules a delayed check that fires a short press. While text-to-speech is
 * talking, both press actions cancel the speech instead.
 */
package com.baidu.liteduapp.broadcast;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.baidu.liteduapp.feature.ChangeFeatureMode;
import com.baidu.liteduapp.feature.FeatureManager;
import com.baidu.liteduapp.tts.TTSManager;

public class BroadcastTimer {

    public static boolean isFirstPress = true;
    public static long firstPressTime = 0;
    public static long downTime ;
    public static long upTime;

    public static boolean isFirstUp = true;

    public static long secondUpTime;

    protected static final String TAG = "ZBB";
    private static BroadcastTimer instance ;

    private static Context mContext;

    public long secondClickTime ;


    public static long secondPressTime;

    public boolean isClick ;

    public static boolean isLongPress ;

    public static BroadcastTimer getInstance(){
        if (instance == null ){
            instance = new BroadcastTimer();
        }
        return instance;
    }

    private BroadcastTimer(){
    }

    public void setContext(Context context){
        mContext = context;
    }

    public boolean  isDoubleClick ;

    public  void doubleClick(){
        ChangeFeatureMode.getInstance().changeMode();

    }


    public static void shortPress(){
        if (TTSManager.getInstance().isTTSSpeaking()) {
            Log.i(TAG, "speaking");
            TTSManager.getInstance().cancel();
        } else {
            FeatureManager.getInstance().process(FeatureManager.getInstance().getFeatureMode(), "event_use_feature_via_press");
        }
    }

    public  void longPress(){
        if (TTSManager.getInstance().isTTSSpeaking()) {
            Log.i(TAG, " long speaking");
            TTSManager.getInstance().cancel();
        }else {
            String result = FeatureManager.getInstance().getLastResult();
            TTSManager.getInstance().speak(result, TTSManager.getRequestID());
        }
    }

        /*
    * 当监听到单击事件就会开始倒数计时，
    * 如果300ms之内，再次执行了单击事件,那么就判定其为一个双击事件
    * */
    static Handler handler = new Handler();

    public static  Runnable clickRunuable = new Runnable() {
        @Override
        public void run() {
            // This runs 300 ms after a release. If a second release has landed within 0–300 ms of
            // the first in the meantime, the double click has already been handled and nothing
            // happens. Otherwise the flags reset and a short press fires.
            if (secondUpTime - upTime >300 || secondUpTime - upTime < 0){
                Log.i(TAG, " click");
                isFirstPress = true;
                isFirstUp = true;
                BroadcastTimer.shortPress();
            }
        }
    };

    /**
     * Only the first press of a gesture sets downTime, which is the point the long-press test
     * measures from.
     */
    public void onReceiveDown(){
        if (isFirstPress){
            downTime = System.currentTimeMillis();
            secondPressTime = System.currentTimeMillis();
            isFirstPress = false;
        }
        else{
            secondPressTime = System.currentTimeMillis();
        }
    }

    public void onReceiveUp() {

        if (isFirstUp){
            Log.i(TAG, "first prieupss ");
            upTime = System.currentTimeMillis();
            isFirstUp = false;
        }else{
            Log.i(TAG, "second press ");
            secondUpTime = System.currentTimeMillis();
        }
        // Example: a first release at 1000 and a second at 1250 gives 250, inside the window, so
        // this is a double click. A secondUpTime left from an earlier gesture is normally older
        // than the new upTime, so the difference is negative and fails this test.
        if (secondUpTime - upTime <= 300 && secondUpTime - upTime >= 0){
            Log.i(TAG, "double click ");
            isFirstUp = true;
            isFirstPress = true;
            doubleClick();
        }else if (upTime - downTime >= 2000){
            Log.i(TAG, "long press");
            isFirstPress = true;
            isFirstUp = true;
            longPress();
        }else{
            // Neither case applies yet, so the code waits 300 ms for a possible second release
            // before treating this as a single click.
            handler.postDelayed(clickRunuable,300);
        }
    }
}
