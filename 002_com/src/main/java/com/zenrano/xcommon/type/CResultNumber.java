package com.zenrano.xcommon.type;

/** The number of results of one kind (the kind being a result code). */
public class CResultNumber {

	private final short result;
	private long resultNumber;

	public CResultNumber(short result) {
		this.result = result;
	}

	public short getResult() {
		return result;
	}

	public long getResultNumber() {
		return resultNumber;
	}

	public void setResultNumber(long resultNumber) {
		this.resultNumber = resultNumber;
	}

	public void increment(long number) {
		resultNumber += number;
	}
}
