/*
 * Plain holder for one queued log record: its level, tag and already-formatted message.
 */
package com.baidu.liteduapp.util;

public class LogEntry {
	public int level;
	public String tag;
	public String message;
}
