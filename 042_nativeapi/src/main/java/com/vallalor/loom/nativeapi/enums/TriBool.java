/*
 * Models a three-state boolean whose constants travel as hyphenated strings through Jackson.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum TriBool {
	triboolInvalid("tribool-invalid"), triboolFalse("tribool-false"), triboolTrue("tribool-true");

	private String m_commandArgString;

	private TriBool(String commandArgString) {
		m_commandArgString = commandArgString;
	}

	@JsonValue()
	public String getCommandArgString() {
		return m_commandArgString;
	}

	@JsonCreator()
	public static TriBool forValue(String strValue) {
		for (TriBool val : values()) {
			// "tribool-invalid" is matched like the other two and returns triboolInvalid; only
			// strings outside the three values reach the exception.
			if (strValue.equals(val.getCommandArgString())) {
				return val;
			}
		}
		throw new RuntimeException("Unrecognized TriBool value '" + strValue + "'");
	}

}
