/*
 * Defines three body kinds whose JSON strings are their own names; the getter supplies the string
 * on write and the lookup maps it back on read.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum BodyType {
	none("none"),
	box("box"),
	edge("edge");

	private String m_commandArgString;

	private BodyType(String commandArgString) {
		m_commandArgString = commandArgString;
	}

	@JsonValue
	public String getCommandArgString() {
		return m_commandArgString;
	}

	/**
	 * "box" returns box; unknown text throws a RuntimeException.
	 */
	@JsonCreator
	public static BodyType forValue(String strValue) {
		for (BodyType val : BodyType.values()) {
			if (strValue.equals(val.getCommandArgString())) {
				return val;
			}
		}

		throw new RuntimeException("Unrecognized BodyType value '" + strValue + "'");
	}

}
