/*
 * Defines two whisker modes whose JSON form is the constant name, converted by the getter on
 * output and by the lookup on input.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum BoxplotWhiskerType {
	standard("standard"),
	minmax("minmax");

	private String m_commandArgString;

	private BoxplotWhiskerType(String commandArgString) {
		m_commandArgString = commandArgString;
	}

	@JsonValue
	public String getCommandArgString() {
		return m_commandArgString;
	}

	/**
	 * Accepts only "standard" or "minmax"; "min-max" or any other text throws a RuntimeException.
	 */
	@JsonCreator
	public static BoxplotWhiskerType forValue(String strValue) {
		for (BoxplotWhiskerType val : BoxplotWhiskerType.values()) {
			if (strValue.equals(val.getCommandArgString())) {
				return val;
			}
		}

		throw new RuntimeException("Unrecognized BoxplotWhiskerType value '" + strValue + "'");
	}

}
