/*
 * Holds three axis fold states exchanged with Jackson as lowercase strings.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum AxisFoldState {
	none("none"),
	folded("folded"),
	/**
	 * The constant is named synchronize but its string is "synchronized". JSON therefore carries
	 * "synchronized", and the lookup accepts only that spelling.
	 */
	synchronize("synchronized");

	private String m_commandArgString;

	private AxisFoldState(String commandArgString) {
		m_commandArgString = commandArgString;
	}

	@JsonValue
	public String getCommandArgString() {
		return m_commandArgString;
	}

	@JsonCreator
	public static AxisFoldState forValue(String strValue) {
		for (AxisFoldState val : AxisFoldState.values()) {
			if (strValue.equals(val.getCommandArgString())) {
				return val;
			}
		}

		throw new RuntimeException("Unrecognized AxisFoldState value '" + strValue + "'");
	}

}
