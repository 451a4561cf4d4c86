/*
 * Holds a single table-calculation command, so Jackson writes and accepts only "clear" for this
 * type.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum TableCalcCommandType {
	clear("clear");

	private String m_commandArgString;

	private TableCalcCommandType(String commandArgString) {
		m_commandArgString = commandArgString;
	}

	@JsonValue()
	public String getCommandArgString() {
		return m_commandArgString;
	}

	@JsonCreator()
	public static TableCalcCommandType forValue(String strValue) {
		for (TableCalcCommandType val : values()) {
			// Any string other than exactly "clear" reaches the RuntimeException; null throws
			// NullPointerException.
			if (strValue.equals(val.getCommandArgString())) {
				return val;
			}
		}
		throw new RuntimeException("Unrecognized TableCalcCommandType value '" + strValue + "'");
	}

}
