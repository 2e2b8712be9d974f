/*
 * Wraps the previous default uncaught-exception handler: it logs the crash with app info through
 * Logger, requests a log flush, then passes the thread and throwable on to the wrapped handler.
 */
package com.baidu.liteduapp.util;

import android.util.Log;

import java.lang.Thread.UncaughtExceptionHandler;

class CrashHandler implements UncaughtExceptionHandler {
	private final UncaughtExceptionHandler defaultHandler;

	CrashHandler(UncaughtExceptionHandler defaultHandler) {
		this.defaultHandler = defaultHandler;
	}

	public void uncaughtException(Thread thread, Throwable ex) {
		Logger.log(Log.ERROR, "Crash", Logger.getAppInfo(), ex);
		// Only sets a flag; the file write itself happens on Logger's writer thread.
		Logger.requestFlush();
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
