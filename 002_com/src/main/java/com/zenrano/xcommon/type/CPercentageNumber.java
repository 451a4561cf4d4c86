/*
 * Mutable holder of one double, 0.0 until set; the setter does not enforce the 0..1 range.
 */
package com.zenrano.xcommon.type;

/** A ratio between 0 and 1. */
public class CPercentageNumber {

	private double percentageNumber;

	public double getPercentageNumber() {
		return percentageNumber;
	}

	public void setPercentageNumber(double percentageNumber) {
		this.percentageNumber = percentageNumber;
	}
}
