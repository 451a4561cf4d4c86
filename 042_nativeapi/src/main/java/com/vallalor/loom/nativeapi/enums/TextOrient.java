/*
 * Pairs text orientations with hyphenated wire strings that Jackson writes and forValue parses
 * back into the matching constant.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum TextOrient {
	textOrientAuto("text-orient-auto"), //NOSONAR
	textOrientHorizontal("text-orient-horizontal"), textOrientVerticalUp("text-orient-vertical-up"), textOrientVerticalDown( //NOSONAR
			"text-orient-vertical-down");

	private String m_commandArgString;

	private TextOrient(String commandArgString) {
		m_commandArgString = commandArgString;
	}

	@JsonValue()
	public String getCommandArgString() {
		return m_commandArgString;
	}

	@JsonCreator()
	public static TextOrient forValue(String strValue) {
		for (TextOrient val : values()) {
			// "text-orient-vertical-up" yields textOrientVerticalUp; an unknown string throws
			// rather than defaulting to textOrientAuto, and null throws NullPointerException.
			if (strValue.equals(val.getCommandArgString())) {
				return val;
			}
		}
		throw new RuntimeException("Unrecognized TextOrient value '" + strValue + "'");
	}

}
