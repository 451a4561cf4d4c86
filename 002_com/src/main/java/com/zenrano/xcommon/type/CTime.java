/*
 * Mutable millisecond counter starting at 0; increment adds to it so that durations can be summed.
 */
package com.zenrano.xcommon.type;

/** A duration in milliseconds. */
public class CTime {

	private long timeMillis;

	public long getTimeMillis() {
		return timeMillis;
	}

	public void setTimeMillis(long timeMillis) {
		this.timeMillis = timeMillis;
	}

	public void increment(long millis) {
		timeMillis += millis;
	}
}
