/*
 * Maps the off, on and auto whole-line settings to hyphenated strings, which Jackson emits and
 * forValue accepts.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum TextWholeLineMode {
	textWholeLineOff("text-whole-line-off"), textWholeLineOn("text-whole-line-on"), textWholeLineAuto(
			"text-whole-line-auto");

	private String m_commandArgString;

	private TextWholeLineMode(String commandArgString) {
		m_commandArgString = commandArgString;
	}

	@JsonValue()
	public String getCommandArgString() {
		return m_commandArgString;
	}

	@JsonCreator()
	public static TextWholeLineMode forValue(String strValue) {
		for (TextWholeLineMode val : values()) {
			// Only the full hyphenated form matches: "text-whole-line-on" returns textWholeLineOn,
			// while "on" or "textWholeLineOn" reaches the exception.
			if (strValue.equals(val.getCommandArgString())) {
				return val;
			}
		}

		throw new RuntimeException("Unrecognized TextWholeLineMode value '" + strValue + "'");
	}

}
