/*
 * Carries the three line patterns as Jackson strings, so JSON holds "dashed" and forValue turns
 * "dashed" back into the constant.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum StylesLinePattern {
	solid("solid"), dashed("dashed"), dotted("dotted");

	private String m_commandArgString;

	private StylesLinePattern(String commandArgString) {
		m_commandArgString = commandArgString;
	}

	@JsonValue()
	public String getCommandArgString() {
		return m_commandArgString;
	}

	@JsonCreator()
	public static StylesLinePattern forValue(String strValue) {
		for (StylesLinePattern val : values()) {
			// Only the exact lowercase strings match; "Dashed" or any other spelling reaches the
			// RuntimeException, and null throws NullPointerException.
			if (strValue.equals(val.getCommandArgString())) {
				return val;
			}
		}
		throw new RuntimeException("Unrecognized StylesLinePattern value '" + strValue + "'");
	}

}
