/*
 * Holds five box plot styles, each written to JSON as its hyphenated string and read back by
 * comparing the input with every constant's string.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum BoxplotStyle {
	twoTone("two-tone"),
	modern("modern"),
	glass("glass"),
	classic("classic"),
	classicTwoTone("classic-two-tone");

	private String m_commandArgString;

	private BoxplotStyle(String commandArgString) {
		m_commandArgString = commandArgString;
	}

	@JsonValue
	public String getCommandArgString() {
		return m_commandArgString;
	}

	/**
	 * "classic-two-tone" gives classicTwoTone and "classic" alone gives classic, since whole
	 * strings are compared.
	 */
	@JsonCreator
	public static BoxplotStyle forValue(String strValue) {
		for (BoxplotStyle val : BoxplotStyle.values()) {
			if (strValue.equals(val.getCommandArgString())) {
				return val;
			}
		}

		throw new RuntimeException("Unrecognized BoxplotStyle value '" + strValue + "'");
	}

}
