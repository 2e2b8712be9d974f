/*
 * A TimerTask whose run method does nothing when it is scheduled.
 */
package com.baidu.rtc.sdk;

import java.util.TimerTask;

public class MyTimerTask extends TimerTask {
    @Override
    public void run() {

    }
}
