/*
 * Defines three calculation nesting levels that Jackson writes as their lowercase names and reads
 * back through the string lookup.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum CalcNestingLevel {
	primary("primary"),
	secondary("secondary"),
	nested("nested");

	private String m_commandArgString;

	private CalcNestingLevel(String commandArgString) {
		m_commandArgString = commandArgString;
	}

	@JsonValue
	public String getCommandArgString() {
		return m_commandArgString;
	}

	/**
	 * Matches exactly: "nested" gives nested, "Nested" throws a RuntimeException quoting the text,
	 * and null throws a NullPointerException from equals.
	 */
	@JsonCreator
	public static CalcNestingLevel forValue(String strValue) {
		for (CalcNestingLevel val : CalcNestingLevel.values()) {
			if (strValue.equals(val.getCommandArgString())) {
				return val;
			}
		}

		throw new RuntimeException("Unrecognized CalcNestingLevel value '" + strValue + "'");
	}

}
