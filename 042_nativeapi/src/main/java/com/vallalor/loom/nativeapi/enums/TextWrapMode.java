/*
 * Binds the four wrap modes to hyphenated wire strings, shared by Jackson serialization and the
 * forValue lookup.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum TextWrapMode {
	textWrapOff("text-wrap-off"), textWrapTruncate("text-wrap-truncate"), textWrapOn("text-wrap-on"), textWrapAuto(
			"text-wrap-auto");

	private String m_commandArgString;

	private TextWrapMode(String commandArgString) {
		m_commandArgString = commandArgString;
	}

	@JsonValue()
	public String getCommandArgString() {
		return m_commandArgString;
	}

	@JsonCreator()
	public static TextWrapMode forValue(String strValue) {
		for (TextWrapMode val : values()) {
			// "text-wrap-truncate" maps to textWrapTruncate; an unmatched string throws instead of
			// falling back to textWrapAuto.
			if (strValue.equals(val.getCommandArgString())) {
				return val;
			}
		}
		throw new RuntimeException("Unrecognized TextWrapMode value '" + strValue + "'");
	}

}
