/*
 * Maps the three field scopes to their wire strings; @JsonValue writes the string and @JsonCreator
 * reads it back through forValue.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum StyleFieldScope {
	fsNone("fsNone"), fsRows("fsRows"), fsColumns("fsColumns");

	private String m_commandArgString;

	private StyleFieldScope(String commandArgString) {
		m_commandArgString = commandArgString;
	}

	@JsonValue()
	public String getCommandArgString() {
		return m_commandArgString;
	}

	@JsonCreator()
	public static StyleFieldScope forValue(String strValue) {
		for (StyleFieldScope val : values()) {
			// Exact, case-sensitive match: "fsRows" yields fsRows, "FSROWS" reaches the exception,
			// and null throws NullPointerException.
			if (strValue.equals(val.getCommandArgString())) {
				return val;
			}
		}
		throw new RuntimeException("Unrecognized StyleFieldScope value '" + strValue + "'");
	}

}
