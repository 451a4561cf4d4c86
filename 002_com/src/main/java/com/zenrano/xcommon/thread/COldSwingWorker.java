package com.zenrano.xcommon.thread;

import javax.swing.SwingUtilities;

/**
 * Runs construct() on a new thread, then finished() on the event dispatch thread;
 * get() waits for construct()'s value.
 */
public abstract class COldSwingWorker {

	private Object value;
	private Thread thread;

	public abstract Object construct();

	public void finished() {
	}

	public Object get() {
		Thread t = thread;
		if (t != null) {
			try {
				t.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return null;
			}
		}
		return value;
	}

	public void interrupt() {
		Thread t = thread;
		if (t != null) t.interrupt();
	}

	public void start() {
		thread = new Thread(() -> {
			try {
				value = construct();
			} finally {
				SwingUtilities.invokeLater(this::finished);
			}
		}, "swing-worker");
		thread.start();
	}
}
