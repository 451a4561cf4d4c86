/*
 * Defines two anchoring modes whose JSON form equals the constant name, written through the getter
 * and read through the lookup.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum AnchorType {
	relative("relative"),
	fixed("fixed");

	private String m_commandArgString;

	private AnchorType(String commandArgString) {
		m_commandArgString = commandArgString;
	}

	@JsonValue
	public String getCommandArgString() {
		return m_commandArgString;
	}

	/**
	 * Only "relative" and "fixed" are accepted; anything else, including those words with
	 * surrounding spaces, ends in the RuntimeException.
	 */
	@JsonCreator
	public static AnchorType forValue(String strValue) {
		for (AnchorType val : AnchorType.values()) {
			if (strValue.equals(val.getCommandArgString())) {
				return val;
			}
		}

		throw new RuntimeException("Unrecognized AnchorType value '" + strValue + "'");
	}

}
