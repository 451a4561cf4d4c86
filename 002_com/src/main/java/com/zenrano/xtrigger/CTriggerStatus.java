package com.zenrano.xtrigger;

/** What a trigger answers to an event: a status code (SUCCESS, what the server checks getResult() against, or FAILURE) and a message. */
public class CTriggerStatus {

	public static final short SUCCESS = 1;
	public static final short FAILURE = 0;

	private final short status;
	private final String message;

	public CTriggerStatus(short status, String message) {
		this.status = status;
		this.message = message;
	}

	public short getStatus() {
		return status;
	}

	public short getResult() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}
