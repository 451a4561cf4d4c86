/*
 * Holds four color modes with "clrm-" strings, used as JSON values through the getter and parsed
 * back through the lookup.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum ColorMode {
	clrmUser("clrm-user"),
	clrmAuto("clrm-auto"),
	clrmMatch("clrm-match"),
	clrmNone("clrm-none");

	private String m_commandArgString;

	private ColorMode(String commandArgString) {
		m_commandArgString = commandArgString;
	}

	@JsonValue
	public String getCommandArgString() {
		return m_commandArgString;
	}

	/**
	 * The prefix is required: "clrm-auto" returns clrmAuto, while "auto" throws a RuntimeException
	 * naming the value.
	 */
	@JsonCreator
	public static ColorMode forValue(String strValue) {
		for (ColorMode val : ColorMode.values()) {
			if (strValue.equals(val.getCommandArgString())) {
				return val;
			}
		}

		throw new RuntimeException("Unrecognized ColorMode value '" + strValue + "'");
	}

}
