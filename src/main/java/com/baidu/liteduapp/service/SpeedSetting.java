/*
 * Stores the text-to-speech speed as one of three levels in the private "config" preferences under
 * the key "speed", and cycles through those levels. The single instance reads the stored level
 * once when it is built. After that it works from the cached copy. nextSpeed moves to the next
 * level, passes it to TtsManager and saves it. getSpeedName turns the current level into a display
 * string.
 */
package com.baidu.liteduapp.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.baidu.liteduapp.R;

public class SpeedSetting {

    private static SpeedSetting instance = null;

    public static final int SPEED_NORMAL = 0;
    public static final int SPEED_FAST   = 1;
    public static final int SPEED_RAPID  = 2;
    /**
     * Cached copy of the stored level. getSpeed reads it without taking the lock.
     */
    private int  speed  = SPEED_NORMAL;

    private final String SPEED_KEY = "speed";

    private Resources resources;
    private SharedPreferences preferences;

    private SpeedSetting(Context context) {
        preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        resources = context.getResources();
        speed = loadSpeed();
    }

    /**
     * Only the first caller's context builds the instance; contexts passed in later calls are
     * ignored.
     */
    public static synchronized SpeedSetting getInstance(Context context) {
        if(instance == null)
            instance = new SpeedSetting(context);
        return instance;
    }

    private void saveSpeed(int speed) {
        preferences.edit().putInt(SPEED_KEY, speed).commit();
    }

    private int loadSpeed() {
        return preferences.getInt(SPEED_KEY, SPEED_NORMAL);
    }

    public int getSpeed() {
        return speed;
    }

    public synchronized String getSpeedName() {
        // This default is kept for any stored value outside 0..2, since no case below matches it.
        String name = resources.getString(R.string.setting_speak_speed_normal);
        switch(speed) {
            case SPEED_NORMAL:
                name = resources.getString(R.string.setting_speak_speed_normal);
                break;
            case SPEED_FAST:
                name = resources.getString(R.string.setting_speak_speed_fast);
                break;
            case SPEED_RAPID:
                name = resources.getString(R.string.setting_speak_speed_rapid);
                break;
        }
        return name;
    }

    public synchronized void nextSpeed() {
        int newSpeed = speed + 1;
        // The level wraps around: RAPID (2) + 1 = 3, which is greater than 2, so it becomes NORMAL
        // (0). The cycle is 0, 1, 2, 0.
        newSpeed = newSpeed > SPEED_RAPID ? SPEED_NORMAL : newSpeed;
        speed = newSpeed;
        // The engine gets the new speed before it is saved; commit writes the value to storage
        // synchronously.
        TtsManager.getInstance().setSpeed(speed);
        saveSpeed(newSpeed);
    }
}
