package com.zenrano.xagent.launcher;

import com.zenrano.xcommon.utils.CCalendarUtils;

/** One line of a launcher's report: when it happened, its result code and its message (plus the step and check it concerns). */
public class CExecutionStep {

	private final String timestamp;
	private final short result;
	private final String message;
	private final String step;
	private final String check;

	public CExecutionStep(short result, String message) {
		this(CCalendarUtils.getCurrentTime(), result, message);
	}

	public CExecutionStep(String timestamp, short result, String message) {
		this(timestamp, result, message, "", "");
	}

	public CExecutionStep(String timestamp, short result, String message, String step, String check) {
		this.timestamp = timestamp;
		this.result = result;
		this.message = message;
		this.step = step;
		this.check = check;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public short getResult() {
		return result;
	}

	public String getMessage() {
		return message;
	}

	public String getStep() {
		return step;
	}

	public String getCheck() {
		return check;
	}

	public String toString() {
		return timestamp + " [" + result + "] " + message;
	}
}
