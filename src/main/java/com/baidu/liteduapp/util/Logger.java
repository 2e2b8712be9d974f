/*
 * Logs to logcat under one fixed tag and, when asyncEnabled is on, also queues each entry for
 * LogWriterThread to append to a log.txt file on external storage. log is the entry point: it
 * filters by level, writes to logcat, builds the text and any stack trace in a shared buffer, and
 * enqueues a LogEntry. flushLogs, run by the writer thread, takes entries off the shared queue and
 * formats each with a level letter and a timestamp. By default, class loading installs
 * CrashHandler, so a crash is logged and a flush requested before the earlier handler runs.
 */
package com.baidu.liteduapp.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.Thread.UncaughtExceptionHandler;
import java.lang.ref.WeakReference;
import java.sql.Timestamp;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class Logger {

	public static boolean asyncEnabled = false;
	/**
	 * Minimum priority that is logged; ERROR passes regardless of this value (see isLoggable).
	 */
	public static int logLevel = Log.VERBOSE;
	public static boolean crashHandlerEnabled = true;
	/**
	 * Shared between the threads that log and the writer thread; the writer thread is the only
	 * reader.
	 */
	static BlockingQueue<LogEntry> logQueue = new LinkedBlockingQueue<LogEntry>();
	/**
	 * Read by LogWriterThread on each pass: stopped ends its loop after a final drain, and
	 * flushRequested makes it write out any queued entries.
	 */
	static boolean stopped = false;
	static boolean flushRequested = false;

	/**
	 * Read only by getAppInfo, which returns null when this is unset or its context has been
	 * collected.
	 */
	private static WeakReference<Context> contextRef;
	private static File logFile;
	private static LogWriterThread writerThread;

	/**
	 * Reused on every call instead of allocated, and shared by all calling threads, which log
	 * holds one at a time.
	 */
	private static final StringBuilder buffer = new StringBuilder();
	/**
	 * Reset by each currentTimestamp call rather than allocated anew.
	 */
	private static final Timestamp timestamp = new Timestamp(System.currentTimeMillis());

	static {
		// Runs once at class load. Changing crashHandlerEnabled later does not install the
		// handler; asyncEnabled set later starts the writer thread at the next log.
		if (asyncEnabled) {
			writerThread = new LogWriterThread();
			writerThread.start();
		}
		if (crashHandlerEnabled) {
			installCrashHandler();
		}
	}

	/**
	 * Returns local time in the java.sql.Timestamp form yyyy-mm-dd hh:mm:ss.fffffffff.
	 */
	public static String currentTimestamp() {
		timestamp.setTime(System.currentTimeMillis());
		return timestamp.toString();
	}

	public static void log(int level, String tag, String msg) {
		log(level, tag, msg, null);
	}

	/**
	 * Each logcat line uses the "camerist" tag with the caller's tag prefixed to the message; for
	 * example, tag "Cam" and message "open" become "Cam: open". Unknown priorities, including
	 * ASSERT, go to verbose.
	 */
	public static synchronized void log(int priority, String tag, String message, Throwable tr) {

		if (isLoggable(priority)) {

			switch (priority) {
				case Log.DEBUG:
					Log.d("camerist", tag + ": " + message, tr);
					break;

				case Log.INFO:
					Log.i("camerist", tag + ": " + message, tr);
					break;

				case Log.WARN:
					Log.w("camerist", tag + ": " + message, tr);
					break;

				case Log.ERROR:
					Log.e("camerist", tag + ": " + message, tr);
					break;

				case Log.VERBOSE:
					Log.v("camerist", tag + ": " + message, tr);
					break;

				default:
					Log.v("camerist", tag + ": " + message, tr);
					break;
			}

			// Cleared on each call. The queued text is the message, followed by a tab and the
			// stack trace when tr is given, as in "failed\tjava.io.IOException...". A null message
			// with no throwable queues "".
			buffer.setLength(0);
			if (message != null) {
				buffer.append(message);
			}

			if (tr != null) {
				buffer.append("\t").append(Log.getStackTraceString(tr));
			}

			// Entries are created only here, so while asyncEnabled is false nothing reaches the
			// file.
			if (asyncEnabled) {
				if (writerThread == null) {
					writerThread = new LogWriterThread();
					writerThread.start();
				}
				LogEntry logEntry = new LogEntry();
				logEntry.level = priority;
				logEntry.tag = tag;
				logEntry.message = buffer.toString();
				enqueue(logEntry);
			}

		}

	}

	private static void enqueue(LogEntry logEntry) {
		try {
			// The queue is unbounded (capacity Integer.MAX_VALUE), so put does not wait for space.
			logQueue.put(logEntry);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public static void debug(String tag, String msg) {
		log(Log.DEBUG, tag, msg);
	}

	/**
	 * ERROR passes whatever logLevel is. Otherwise, Android priorities rise from VERBOSE (2) to
	 * ASSERT (7), so a logLevel of WARN lets WARN, ERROR and ASSERT through.
	 */
	public static boolean isLoggable(int priority) {
		return Log.ERROR == priority || priority >= logLevel;
	}

	/**
	 * Single-letter level for file lines; unknown levels, including ASSERT, become "V".
	 */
	public static String levelName(int level) {
		String ret = "";

		switch (level) {
			case Log.ERROR:
				ret = "E";
				break;

			case Log.WARN:
				ret = "W";
				break;

			case Log.INFO:
				ret = "I";
				break;

			case Log.DEBUG:
				ret = "D";
				break;

			case Log.VERBOSE:
				ret = "V";
				break;

			default:
				ret = "V";
				break;
		}

		return ret;
	}

	public static void warn(String tag, String msg) {
		log(Log.WARN, tag, msg);
	}

	public static boolean isExternalStorageMounted() {
		String status = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(status);
	}

	/**
	 * Returns "package\t(versionName:x)\t(versionCode:n)", or null when no context is available or
	 * the package lookup fails.
	 */
	public static String getAppInfo() {
		String ret = null;

		if (contextRef == null) {
			return ret;
		}

		Context context = contextRef.get();

		if (context == null) {
			return ret;
		}

		PackageManager pm = context.getPackageManager();
		PackageInfo pi = null;
		try {
			pi = pm.getPackageInfo(context.getPackageName(), 0);
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append(pi.packageName)
					.append("\t(versionName:" + pi.versionName + ")")
					.append("\t(versionCode:" + pi.versionCode + ")");
			ret = stringBuilder.toString();

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Chains onto the handler already installed, and CrashHandler still calls that handler after
	 * logging.
	 */
	public static void installCrashHandler() {
		UncaughtExceptionHandler currentHandler = Thread
				.getDefaultUncaughtExceptionHandler();
		UncaughtExceptionHandler exHandler = new CrashHandler(currentHandler);
		Thread.setDefaultUncaughtExceptionHandler(exHandler);
	}

	/**
	 * Writes up to num entries, fewer if fewer are queued, and does nothing while external storage
	 * is not mounted. The file is opened in append mode and closed on each call. If creating the
	 * directory or file throws an IOException, this flush is dropped and the entries stay queued.
	 */
	static void flushLogs(int num) {
		if (isExternalStorageMounted()) {

			try {
				if (logFile == null) {
					// The path is resolved once and cached in logFile: log.txt inside a "sht"
					// folder under the external storage root.
					File dir =
							new File(
									Environment.getExternalStorageDirectory().getAbsolutePath()
											+ File.separator + "sht");
					if (!dir.exists()) {
						dir.mkdir();
					}
					logFile =
							new File(dir.getAbsolutePath() + File.separator + "log.txt");
				}

				if (!logFile.exists()) {
					logFile.createNewFile();
				}

			} catch (IOException e1) {
				e1.printStackTrace();
				return;
			}

			BufferedWriter bufferedWriter = null;
			try {
				bufferedWriter = new BufferedWriter(
						new FileWriter(logFile, true));
				int logSize = num;
				// Capped at the current queue size, so take below finds an entry each time as long
				// as this is the only consumer.
				if (logSize > logQueue.size()) {
					logSize = logQueue.size();
				}
				for (int i = 0; i < logSize; i++) {

					LogEntry logEntry = logQueue.take();

					// Each line holds the level letter, a tab, the write time, the tag in
					// parentheses, a tab and the message. The time is taken when the line is
					// written, not when it was logged, so a batch of 20 shares nearly one time.
					bufferedWriter.append(levelName(logEntry.level) + "\t" + currentTimestamp() + " (" + logEntry.tag + ")" + "\t"
							+ logEntry.message);
					bufferedWriter.newLine();
				}

			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} finally {
				if (bufferedWriter != null) {
					try {
						bufferedWriter.close();
					} catch (IOException e) {
						// swallow
					}
				}
			}

		}
	}

	/**
	 * The flag stays set, so from then on the writer thread flushes whenever anything is queued;
	 * without a writer thread it has no effect.
	 */
	public static synchronized void requestFlush() {
		flushRequested = true;
	}
}
