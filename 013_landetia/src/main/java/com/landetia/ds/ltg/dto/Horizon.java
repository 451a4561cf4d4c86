/*
 * Time windows given in minutes, with H_ALL standing for no limit.
 */
package com.landetia.ds.ltg.dto;

import com.landetia.ds.ltg.util.Utils;

public enum Horizon {

	H_10_MIN(10),
	H_20_MIN(20),
	H_30_MIN(30),
	H_40_MIN(40),
	H_50_MIN(50),
	H_60_MIN(60),
	H_ALL(0);

	final private int value;

	Horizon(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	@Override
	public String toString() {
		if ( value == 0 ) return "all";
		// For example H_20_MIN prints "20min", and H_ALL, with value 0, prints "all".
		return value + "min";
	}

	public static Horizon from( int value ) {
		for (final Horizon h : values()) if (h.value == value) return h;
		// Returns null when no constant has the given minutes.
		return null;
	}

	public static String possibleValues() {
		return Utils.possibleValues(values());
	}
}
