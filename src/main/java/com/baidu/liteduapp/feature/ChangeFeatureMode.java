/*
 * Singleton that cycles the active recognition feature on repeated long presses and announces each
 * mode name through TtsManager. The first press only speaks the current mode. Each later press
 * within 20 seconds switches FeatureManager to the next mode in mModeList and speaks that mode. A
 * Handler-posted runnable resets the shared static first-press flag after 20 seconds without a
 * press. mModeMap gives each mode its position in mModeList, and getNextMode relies on the two
 * matching.
 */
package com.baidu.liteduapp.feature;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.baidu.liteduapp.feature.base.FeatureItem;
import com.baidu.liteduapp.service.TtsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能模式类
 */

public class ChangeFeatureMode {
    /**
     * Static, and filled by initModeList from the constructor; its order sets the cycling order.
     */
    public static List<Integer> mModeList = new ArrayList<Integer>();
    private static ChangeFeatureMode sInstance = null;
    public static int mCurrentMode;
    public int mSelectedMode = 0;
    public Context mContext;
    Map<Integer, Integer> mModeMap = new HashMap<Integer, Integer>();
    private static final String TAG = "\u00a0ChangeFeatureMode";

    // 用于延时重置长按标志位
    public  Handler mHandler ;
    public static boolean mIsFirstLongPress = true;
    private ChangeFeatureMode () {
        // new Handler() binds to the constructing thread's Looper, so the reset runnable runs on
        // that thread.
        mHandler = new Handler();
        featureMap();
        initModeList();
    }

    /**
     * 获取模式类的单例
     *
     * @return
     */
    public static ChangeFeatureMode getInstance() {
        if (sInstance == null) {
            sInstance = new ChangeFeatureMode();
        }
        return sInstance;
    }
    /**
     * 长按切换选择的模式
     */
    public void changeMode() {

        // Cuts off any announcement still playing before the new one starts.
        if(TtsManager.getInstance().isSpeaking()){
            TtsManager.getInstance().stop();
        }
        if (mIsFirstLongPress) {
            TtsManager.getInstance().speak(getCurrentMode(), TtsManager.nextSequence());
            Log.i(TAG, "first press ");
            mIsFirstLongPress = false;
            mHandler.postDelayed(runnable, 20 * 1000);

        } else {
            Log.i(TAG, "not first press ");
            FeatureManager.getInstance().changeFeature(getNextMode());
            TtsManager.getInstance().speak(getCurrentMode(), TtsManager.nextSequence());
            // Removing the pending reset first restarts the 20-second window from this press
            // instead of leaving an earlier reset pending.
            mHandler.removeCallbacks(runnable);
            mHandler.postDelayed(runnable, 20 * 1000);

        }
    }

    // 20s内未按下,播报标志位调成初始状态
    public static Runnable runnable = new Runnable() {
        @Override
        public void run() {
            mIsFirstLongPress = true;
        }
    };

    /**
     * 当前模式与序号的map
     */
    public void featureMap() {
        mModeMap.put(FeatureRegister.FEAUTRE_COMMON_RECOGNITION, 0);
        mModeMap.put(FeatureRegister.FEAUTRE_FACE_RECOGNITION, 1);
        mModeMap.put(FeatureRegister.FEAUTRE_RMB_RECOGNITION, 2);
        mModeMap.put(FeatureRegister.FEAUTRE_OCR_RECOGNITION, 3);
    }

    /**
     * 获取当前模式名
     *
     * @return
     */
    public String getCurrentMode() {
        // Looks up the FeatureItem for FeatureManager's current mode, and falls back to a fixed
        // label when its getChName returns null.
        FeatureItem item = FeatureRegister.getFeatureItem(FeatureManager
                .getInstance().getFeatureMode());
        String name = item.getChName();
        Log.i(TAG, "current mode  :   " + name);
        if (name == null) {
            name = "未知模式";
        }
        return name;
    }

    /**
     * 获取下一模式的id
     *
     * @return
     */
    public int getNextMode() {
        // Example: mode 3 is index 2, so 7 follows. Mode 7 is last, so it wraps to 1, and so does
        // a mode outside the list, such as 5 (remote help).
        Integer index = mModeMap.get(FeatureManager.getInstance().getFeatureMode());
        // A mode absent from mModeMap is treated as the last index, so it wraps to the first list
        // entry. With the four entries, index 1 gives position 2, while index 3 resets to 0.
        mSelectedMode = index == null ? mModeList.size() - 1 : index;
        Log.i(TAG, "select mode : " + mSelectedMode);
        int mode = 0;
        if (mSelectedMode < mModeList.size() - 1) {
            mSelectedMode = mSelectedMode + 1;
            mode = mModeList.get(mSelectedMode);
        } else {
            mSelectedMode = 0;
            mode = mModeList.get(mSelectedMode);
        }
        return mode;
    }



    public void initModeList() {
        mModeList.add(FeatureRegister.FEAUTRE_COMMON_RECOGNITION);
        mModeList.add(FeatureRegister.FEAUTRE_FACE_RECOGNITION);
        mModeList.add(FeatureRegister.FEAUTRE_RMB_RECOGNITION);
        mModeList.add(FeatureRegister.FEAUTRE_OCR_RECOGNITION);
    }

}
