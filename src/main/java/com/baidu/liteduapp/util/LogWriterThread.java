/*
 * Background loop that drains Logger's queue to the log file. It writes batches of 20 once 20
 * entries are queued, writes whatever is queued once a flush has been requested, and writes the
 * remainder when Logger.stopped becomes true.
 */
package com.baidu.liteduapp.util;

class LogWriterThread extends Thread {

	@Override
	public void run() {

		while (true) {
			if (Logger.stopped) {
				break;
			} else {
				if (Logger.logQueue.size() >= 20) {
					Logger.flushLogs(20);
				} else if (Logger.flushRequested) {
					if (!Logger.logQueue.isEmpty()) {
						Logger.flushLogs(Logger.logQueue.size());
					}
				}
			}
		}
		
		if (!Logger.logQueue.isEmpty()) {
			Logger.flushLogs(Logger.logQueue.size());
		}
	}
}
