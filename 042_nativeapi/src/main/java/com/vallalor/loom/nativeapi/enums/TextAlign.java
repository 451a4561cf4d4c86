/*
 * Binds start, center and end alignment to hyphenated wire strings, which Jackson reads through
 * forValue and writes through getCommandArgString.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum TextAlign {
	textAlignStart("text-align-start"), textAlignCenter("text-align-center"), textAlignEnd("text-align-end");

	private String m_commandArgString;

	private TextAlign(String commandArgString) {
		m_commandArgString = commandArgString;
	}

	@JsonValue()
	public String getCommandArgString() {
		return m_commandArgString;
	}

	@JsonCreator()
	public static TextAlign forValue(String strValue) {
		for (TextAlign val : values()) {
			// "text-align-center" maps to textAlignCenter; the camel-case name and any other
			// spelling throw.
			if (strValue.equals(val.getCommandArgString())) {
				return val;
			}
		}
		throw new RuntimeException("Unrecognized TextAlign value '" + strValue + "'");
	}
}
