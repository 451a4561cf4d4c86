package com.zenrano.xagent.launcher;

import java.util.Vector;

/** What a launcher call returns: a result code and the execution steps that explain it. */
public class CReturnStatus {

	private short result;
	private Vector<CExecutionStep> executionSteps;

	public CReturnStatus(short result) {
		this(result, null);
	}

	public CReturnStatus(short result, Vector<CExecutionStep> executionSteps) {
		this.result = result;
		this.executionSteps = executionSteps != null ? executionSteps : new Vector<CExecutionStep>();
	}

	public short getResult() {
		return result;
	}

	public void setResult(short result) {
		this.result = result;
	}

	public Vector<CExecutionStep> getExecutionSteps() {
		return executionSteps;
	}
}
