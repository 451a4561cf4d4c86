/*
 * Confidence levels for an error ellipse, each with a percent and a scale factor relative to the
 * 50% level.
 */
package com.landetia.ds.ltg.dto;

import com.landetia.ds.ltg.util.Utils;

public enum ConfidenceEllipseType {

	CE_99(99),
	CE_90(90),
	CE_80(80),
	CE_50(50),
	NONE(0);

	final int value;
	final double factor;

	ConfidenceEllipseType(int value) {
		this.value = value;
		// factor = sqrt(-2 ln(1-p)) / sqrt(ln 4). For CE_50, -2 ln 0.5 equals ln 4, so the factor
		// is 1. For CE_99 it is about 2.58, and for NONE it is 0.
		this.factor = Math.sqrt(-2.0 * Math.log(1.0 - (value/100.0)))/Math.sqrt(Math.log(4.0));
	}

	public int getValue() {
		return value;
	}

	public double getFactor() {
		return factor;
	}

	@Override
	public String toString() {
		if ( value == 0 ) return "none";
		return String.valueOf(value);
	}

	public static ConfidenceEllipseType from( final int value ) {
		for (final ConfidenceEllipseType e : values()) if (e.value == value) return e;
		return null;
	}

	public static ConfidenceEllipseType from( final String value ) {
		// Matches toString, so "none" finds NONE in any case. An unknown value returns null.
		for (final ConfidenceEllipseType e : values()) if (e.toString().equalsIgnoreCase(value)) return e;
		return null;
	}

	public static String possibleValues() {
		return Utils.possibleValues(values());
	}
}
