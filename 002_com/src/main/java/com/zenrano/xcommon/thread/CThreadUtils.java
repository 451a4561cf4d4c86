/*
 * Names the IConstantsThread state codes for logs and toString.
 */
package com.zenrano.xcommon.thread;

public class CThreadUtils implements IConstantsThread {

	public static String stateToString(short state) {
		switch (state) {
			case THREAD_STATE_IDLE: return "IDLE";
			case THREAD_STATE_RUNNING: return "RUNNING";
			case THREAD_STATE_PAUSED: return "PAUSED";
			case THREAD_STATE_FINISHED: return "FINISHED";
			// Codes outside 1..4 keep their number, e.g. 7 gives UNKNOWN(7).
			default: return "UNKNOWN(" + state + ")";
		}
	}
}
