/*
 * Gives the two sort modes hyphenated wire strings, used by Jackson for writing and by forValue
 * for reading.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum TableCalcSortMode {
	sortModeAutomatic("sort-mode-automatic"), sortModeCustom("sort-mode-custom");

	private String m_commandArgString;

	private TableCalcSortMode(String commandArgString) {
		m_commandArgString = commandArgString;
	}

	@JsonValue()
	public String getCommandArgString() {
		return m_commandArgString;
	}

	@JsonCreator()
	public static TableCalcSortMode forValue(String strValue) {
		for (TableCalcSortMode val : values()) {
			// "sort-mode-custom" maps to sortModeCustom; the Java name "sortModeCustom" does not
			// match and reaches the exception.
			if (strValue.equals(val.getCommandArgString())) {
				return val;
			}
		}
		throw new RuntimeException("Unrecognized TableCalcSortMode value '" + strValue + "'");
	}

}
