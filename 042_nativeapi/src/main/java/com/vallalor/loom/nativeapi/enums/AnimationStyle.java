/*
 * Holds three animation styles carried as "as-" strings in JSON and command arguments, converted
 * by the getter on write and by the lookup on read.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum AnimationStyle {
	asSynced("as-synced"),
	asPhased("as-phased"),
	asInheritStyle("as-inherit-style");

	private String m_commandArgString;

	private AnimationStyle(String commandArgString) {
		m_commandArgString = commandArgString;
	}

	@JsonValue
	public String getCommandArgString() {
		return m_commandArgString;
	}

	/**
	 * "as-phased" yields asPhased; an unknown value throws a RuntimeException that names the type
	 * and the text.
	 */
	@JsonCreator
	public static AnimationStyle forValue(String strValue) {
		for (AnimationStyle val : AnimationStyle.values()) {
			if (strValue.equals(val.getCommandArgString())) {
				return val;
			}
		}

		throw new RuntimeException("Unrecognized AnimationStyle value '" + strValue + "'");
	}

}
