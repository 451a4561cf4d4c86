/*
 * Holds two calendar systems exchanged as hyphenated strings through the getter and the lookup.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum CalendarType {
	standardGregorian("standard-gregorian"),
	/**
	 * The digits stay attached to "iso8601" in the string, so the accepted value is
	 * "iso8601-week-based", not "iso-8601-week-based".
	 */
	iso8601WeekBased("iso8601-week-based");

	private String m_commandArgString;

	private CalendarType(String commandArgString) {
		m_commandArgString = commandArgString;
	}

	@JsonValue
	public String getCommandArgString() {
		return m_commandArgString;
	}

	@JsonCreator
	public static CalendarType forValue(String strValue) {
		for (CalendarType val : CalendarType.values()) {
			if (strValue.equals(val.getCommandArgString())) {
				return val;
			}
		}

		throw new RuntimeException("Unrecognized CalendarType value '" + strValue + "'");
	}

}
