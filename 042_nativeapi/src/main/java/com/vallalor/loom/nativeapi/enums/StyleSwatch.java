/*
 * Ties each swatch constant to the string Jackson emits and accepts, so serialization and forValue
 * share one mapping.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum StyleSwatch {
	ssUnspecified("ssUnspecified"), ssLight("ssLight"), ssDark("ssDark");

	private String m_commandArgString;

	private StyleSwatch(String commandArgString) {
		m_commandArgString = commandArgString;
	}

	@JsonValue()
	public String getCommandArgString() {
		return m_commandArgString;
	}

	@JsonCreator()
	public static StyleSwatch forValue(String strValue) {
		for (StyleSwatch val : values()) {
			// ssUnspecified is matched like any other value; an unknown or miscased string reaches
			// the exception instead of defaulting to it.
			if (strValue.equals(val.getCommandArgString())) {
				return val;
			}
		}
		throw new RuntimeException("Unrecognized StyleSwatch value '" + strValue + "'");
	}

}
