/*
 * Maps text decorations to hyphenated strings for Jackson. textDecorationNone is an ordinary
 * constant with its own string, not a null placeholder.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum TextDecoration {
	textDecorationNone("text-decoration-none"), //NOSONAR
	textDecorationUnderline("text-decoration-underline"), textDecorationOverline( //NOSONAR
			"text-decoration-overline"), textDecorationStrikethrough("text-decoration-strikethrough"); //NOSONAR

	private String m_commandArgString;

	private TextDecoration(String commandArgString) {
		m_commandArgString = commandArgString;
	}

	@JsonValue()
	public String getCommandArgString() {
		return m_commandArgString;
	}

	@JsonCreator()
	public static TextDecoration forValue(String strValue) {
		for (TextDecoration val : values()) {
			// Exact, case-sensitive comparison: "text-decoration-underline" returns
			// textDecorationUnderline, while "underline" or the Java name reaches the
			// RuntimeException.
			if (strValue.equals(val.getCommandArgString())) {
				return val;
			}
		}
		throw new RuntimeException("Unrecognized TextDecoration value '" + strValue + "'");
	}

}
