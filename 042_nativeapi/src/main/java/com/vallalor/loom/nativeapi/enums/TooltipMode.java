/*
 * Maps tooltip modes to identical lowercase wire strings for Jackson serialization and forValue
 * deserialization.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum TooltipMode {
	none("none"), sticky("sticky"), smooth("smooth");

	private String m_commandArgString;

	private TooltipMode(String commandArgString) {
		m_commandArgString = commandArgString;
	}

	@JsonValue()
	public String getCommandArgString() {
		return m_commandArgString;
	}

	@JsonCreator()
	public static TooltipMode forValue(String strValue) {
		for (TooltipMode val : values()) {
			// The lookup is case-sensitive: "sticky" matches, while "Sticky" and null do not.
			if (strValue.equals(val.getCommandArgString())) {
				return val;
			}
		}
		throw new RuntimeException("Unrecognized TooltipMode value '" + strValue + "'");
	}

}
