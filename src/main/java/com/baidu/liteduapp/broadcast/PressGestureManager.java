/*
 * Sorts presses of one media key into click, double click and long press, keeping all timing state
 * in static fields shared with ClickTimeoutTask. recordPressDown stamps the press, and handleKeyUp
 * stamps the release and decides. A release 0 to 300 ms after the first switches feature mode.
 * When firstClickTime is 2000 ms or more past pressStartTime, the last result is replayed, and
 * anything else posts the delayed click check. A decided gesture resets both waiting flags so the
 * next press starts a new cycle.
 */
package com.baidu.liteduapp.broadcast;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.baidu.liteduapp.feature.ChangeFeatureMode;
import com.baidu.liteduapp.feature.FeatureManager;
import com.baidu.liteduapp.service.TtsManager;

public class PressGestureManager {
	
	private static PressGestureManager instance = null;
	
	/**
	 * Set only on the first down of a cycle; the long-press test measures from it.
	 */
	public static long pressStartTime = 0;
	public static long lastPressTime = 0;
	public static boolean awaitingFirstPress = true;
	public static long lastEventTime = 0L;

	public static boolean awaitingFirstClick = true;
	/**
	 * Neither time is cleared, so a secondClickTime left from an earlier cycle gives a negative
	 * gap, which both checks treat as not a double click.
	 */
	public static long firstClickTime = 0L;
	public static long secondClickTime = 0L;
	
	static Handler handler = new Handler();
	public static Runnable clickTask = new ClickTimeoutTask();
	private static Context context = null;
	
	private PressGestureManager() {
		
	}

	public static PressGestureManager getInstance() {
		if(instance == null) {
			instance = new PressGestureManager();
		}
		return instance;
	}

	// 短按
	public static void onSingleClick() {
		if(TtsManager.getInstance().isSpeaking()){
			Log.i("ZBB", "speaking");
			TtsManager.getInstance().stop();
		} else {
			FeatureManager.getInstance().process(FeatureManager.getInstance().getFeatureMode(), "event_use_feature_via_press");
		}
	}
	
	public void setContext(Context context) {
		PressGestureManager.context = context;
	}
	
	public void switchFeatureMode() {
		ChangeFeatureMode.getInstance().changeMode();
	}
	
	// 长按
	public void onLongPress() {
		if(TtsManager.getInstance().isSpeaking()){
			Log.i("ZBB", " long speaking");
			TtsManager.getInstance().stop();
		} else {
			String longPressText = FeatureManager.getInstance().getLastResult();
			TtsManager.getInstance().speak(longPressText, TtsManager.nextSequence());
		}
	}
	
	public void recordPressDown() {
		if(awaitingFirstPress) {
			pressStartTime = System.currentTimeMillis();
			lastPressTime = System.currentTimeMillis();
			awaitingFirstPress = false;
		} else {
			lastPressTime = System.currentTimeMillis();
		}
	}
	
	public void handleKeyUp() {
		if(awaitingFirstClick) {
			Log.i("ZBB", "first prieupss " );
			firstClickTime = System.currentTimeMillis();
			awaitingFirstClick = false;
		} else {
			Log.i("ZBB", "second press " );
			secondClickTime = System.currentTimeMillis();
		}
		// 如果两次点击间隔时间小于300ms， 说明是双击
		if((secondClickTime - firstClickTime) <= 300L && (secondClickTime - firstClickTime) >= 0L) {
			Log.i("ZBB", "double click ");
			awaitingFirstClick = true;
			awaitingFirstPress = true;
			switchFeatureMode();
		} else { // 短按或长按
			// 如果这次点击间隔时间大与2000ms， 说明是长按
			if(firstClickTime - pressStartTime >= 2000L) {
				Log.i("ZBB", "long press");
				awaitingFirstPress = true;
				awaitingFirstClick = true;
				onLongPress();
			} else { // 短按任务延时300ms执行
				// Not removed if a second release follows; ClickTimeoutTask rechecks the gap and
				// does nothing when it was a double click.
				handler.postDelayed(clickTask, 300);
			}
		}
	}
}
