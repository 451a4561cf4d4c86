/*
 * Names the kinds of table-calculation address commands and gives each the string Jackson uses in
 * both directions, writing through getCommandArgString and reading through forValue.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum TableCalcAddressCommandType {
	rel("rel"), abs("abs"), param("param"), more("more");

	private String m_commandArgString;

	private TableCalcAddressCommandType(String commandArgString) {
		m_commandArgString = commandArgString;
	}

	@JsonValue()
	public String getCommandArgString() {
		return m_commandArgString;
	}

	@JsonCreator()
	public static TableCalcAddressCommandType forValue(String strValue) {
		for (TableCalcAddressCommandType val : values()) {
			// Case-sensitive exact match: "abs" returns abs, while "ABS" and any unknown kind
			// reach the exception.
			if (strValue.equals(val.getCommandArgString())) {
				return val;
			}
		}
		throw new RuntimeException("Unrecognized TableCalcAddressCommandType value '" + strValue + "'");
	}

}
