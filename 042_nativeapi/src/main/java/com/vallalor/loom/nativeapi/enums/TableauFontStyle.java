/*
 * Maps the normal and italic font styles to hyphenated strings used by Jackson for both
 * serialization and deserialization.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum TableauFontStyle {
	fontStyleNormal("font-style-normal"), fontStyleItalic("font-style-italic");

	private String m_commandArgString;

	private TableauFontStyle(String commandArgString) {
		m_commandArgString = commandArgString;
	}

	@JsonValue()
	public String getCommandArgString() {
		return m_commandArgString;
	}

	@JsonCreator()
	public static TableauFontStyle forValue(String strValue) {
		for (TableauFontStyle val : values()) {
			// Exact match only: "font-style-italic" returns fontStyleItalic, while "italic" or the
			// Java name reaches the exception.
			if (strValue.equals(val.getCommandArgString())) {
				return val;
			}
		}
		throw new RuntimeException("Unrecognized TableauFontStyle value '" + strValue + "'");
	}

}
