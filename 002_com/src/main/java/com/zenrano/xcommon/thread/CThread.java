package com.zenrano.xcommon.thread;

/** A background activity with a start, a stop and a status message. */
public abstract class CThread {

	/** The current status message of the activity. */
	protected volatile String message = "";

	public abstract void start();

	public abstract void stop();

	public String getMessage() {
		return message;
	}
}
