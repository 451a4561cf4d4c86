package com.zenrano.xlauncher;

import java.io.File;

/** Waits for a file that another process writes when it is done. */
public class CTimeoutListener {

	/** @return 1 when the file appeared within the given number of seconds, 2 otherwise */
	public static int waitForFile(File file, int timeoutSeconds) {
		long end = System.currentTimeMillis() + timeoutSeconds * 1000L;
		while (!file.exists()) {
			if (System.currentTimeMillis() >= end) return 2;
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return 2;
			}
		}
		return 1;
	}
}
