/*
 * Current wall-clock time in whole seconds since the epoch, with the milliseconds truncated.
 */
package com.baidu.liteduapp.util;

public class TimeUtil {
	public static long currentTimeSeconds() {
		return System.currentTimeMillis() / 1000;
	}
}
