/*
 * Process-wide singleton holding the text-to-speech speed level, which is loaded from the "config"
 * shared preferences when it is built. setNextSpeed cycles the level, applies it to TTSManager and
 * saves it. getTTSSpeedPrompt maps the level to a localized label.
 */
package com.baidu.liteduapp.feature.tts;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.baidu.liteduapp.R;
import com.baidu.liteduapp.tts.TTSManager;

public class TTSConfig {
	
	/**
	 * The levels are consecutive, so setNextSpeed can step by one and wrap.
	 */
	public final int SPEED_NORMAL = 0;
	public final int SPEED_FAST = 1;
	public final int SPEED_FASTEST = 2;

	private int mSpeed = SPEED_NORMAL;
	private SharedPreferences mPreferences;
	private Resources mRes;

	private final String KEY_SPEED = "speed";
	private static TTSConfig sInstance = null;

	/**
	 * Only the first call's Context is used. Later calls return the same instance whatever context
	 * they pass.
	 */
	public static  synchronized TTSConfig getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new TTSConfig(context);
		}
		return sInstance;
	}

	private TTSConfig(Context context) {
		mPreferences = context.getSharedPreferences("config",
				Context.MODE_PRIVATE);
		mRes = context.getResources();
		mSpeed = readSpeed();
	}

	public int getTTSSpeed() {
		return mSpeed;
	}

	/**
	 * 获取播放速度的提示词String
	 * 
	 * @return
	 */
	public synchronized String getTTSSpeedPrompt() {
		String prompt = mRes.getString(R.string.setting_speak_speed_normal);
		// An unknown stored value, for example 5, falls to default and keeps the normal label set
		// above.
		switch (mSpeed) {
		case SPEED_NORMAL:
			prompt = mRes.getString(R.string.setting_speak_speed_normal);
			break;

		case SPEED_FAST:
			prompt = mRes.getString(R.string.setting_speak_speed_fast);
			break;

		case SPEED_FASTEST:
			prompt = mRes.getString(R.string.setting_speak_speed_rapid);
			break;

		default:
			break;
		}

		return prompt;
	}

	/**
	 * 播放下一个速度
	 */
	public synchronized void setNextSpeed() {
		int speed = mSpeed;

		speed++;
		// Trace: from 2 (fastest) the increment gives 3, which wraps to 0 (normal).
		if (speed > SPEED_FASTEST) {
			speed = SPEED_NORMAL;
		}

		mSpeed = speed;

		// 设置速度
		TTSManager.getInstance().setTTSSpeed(mSpeed);
		writeSpeed(speed);
	}

	/**
	 * 本地写速度
	 * 
	 * @param value
	 */
	private void writeSpeed(int value) {
		// commit writes synchronously, so this call blocks until the value is saved.
		mPreferences.edit().putInt(KEY_SPEED, value).commit();
	}

	/**
	 * 读出上次记录速度，用发应用启动时
	 * 
	 * @return
	 */
	private int readSpeed() {
		return mPreferences.getInt(KEY_SPEED, SPEED_NORMAL);
	}

}
