package com.zenrano.xcommon.thread;

/** The state of a named thread (one of the IConstantsThread codes). */
public class CThreadState implements IConstantsThread {

	private final String name;
	private volatile short state;

	public CThreadState(String name, short state) {
		this.name = name;
		this.state = state;
	}

	public String getName() {
		return name;
	}

	public short getState() {
		return state;
	}

	public void setState(short state) {
		this.state = state;
	}

	public String toString() {
		return name + ": " + CThreadUtils.stateToString(state);
	}
}
