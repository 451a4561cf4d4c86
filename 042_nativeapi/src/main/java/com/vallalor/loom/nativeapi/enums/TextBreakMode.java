/*
 * Maps the two text-break modes to hyphenated wire strings, which serve as the only JSON form in
 * both directions.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum TextBreakMode {
	textBreakWsOnly("text-break-ws-only"), textBreakAuto("text-break-auto");

	private String m_commandArgString;

	private TextBreakMode(String commandArgString) {
		m_commandArgString = commandArgString;
	}

	@JsonValue()
	public String getCommandArgString() {
		return m_commandArgString;
	}

	@JsonCreator()
	public static TextBreakMode forValue(String strValue) {
		for (TextBreakMode val : values()) {
			// "text-break-auto" returns textBreakAuto; "textBreakAuto", null, or any miscased
			// string does not match and fails.
			if (strValue.equals(val.getCommandArgString())) {
				return val;
			}
		}
		throw new RuntimeException("Unrecognized TextBreakMode value '" + strValue + "'");
	}

}
