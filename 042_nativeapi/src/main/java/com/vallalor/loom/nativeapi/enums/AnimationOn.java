/*
 * Holds four animation on/off settings keyed by "ao-" strings. Jackson emits the string and parses
 * it back by scanning the constants in declaration order.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum AnimationOn {
	aoOn("ao-on"),
	aoOff("ao-off"),
	aoInheritOn("ao-inherit-on"),
	aoDefault("ao-default");

	private String m_commandArgString;

	private AnimationOn(String commandArgString) {
		m_commandArgString = commandArgString;
	}

	@JsonValue
	public String getCommandArgString() {
		return m_commandArgString;
	}

	/**
	 * The prefix is part of the match, so "on" fails while "ao-on" returns aoOn.
	 */
	@JsonCreator
	public static AnimationOn forValue(String strValue) {
		for (AnimationOn val : AnimationOn.values()) {
			if (strValue.equals(val.getCommandArgString())) {
				return val;
			}
		}

		throw new RuntimeException("Unrecognized AnimationOn value '" + strValue + "'");
	}

}
