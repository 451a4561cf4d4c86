/*
 * Maps theme names to identical wire strings for Jackson, writing through getCommandArgString and
 * reading back through forValue.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum StyleTheme {
	classic("classic"), modern("modern"), clean("clean"), smooth("smooth"), custom("custom");

	private String m_commandArgString;

	private StyleTheme(String commandArgString) {
		m_commandArgString = commandArgString;
	}

	@JsonValue()
	public String getCommandArgString() {
		return m_commandArgString;
	}

	@JsonCreator()
	public static StyleTheme forValue(String strValue) {
		for (StyleTheme val : values()) {
			// Lookup is case-sensitive and has no fallback: "Modern" does not match modern, and
			// nothing unknown maps to custom; a null argument throws NullPointerException.
			if (strValue.equals(val.getCommandArgString())) {
				return val;
			}
		}
		throw new RuntimeException("Unrecognized StyleTheme value '" + strValue + "'");
	}

}
