/*
 * Maps unit-scaling formats to hyphenated strings, written by Jackson through getCommandArgString
 * and read back through forValue.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum UnitsFormatEnum {
	unitsNone("units-none"), unitsThousands("units-thousands"), unitsMillions("units-millions"), unitsBillionsEnglish(
			"units-billions-english"), //NOSONAR

	unitsBillionsStandard("units-billions-standard");

	private String m_commandArgString;

	private UnitsFormatEnum(String commandArgString) {
		m_commandArgString = commandArgString;
	}

	@JsonValue()
	public String getCommandArgString() {
		return m_commandArgString;
	}

	@JsonCreator()
	public static UnitsFormatEnum forValue(String strValue) {
		for (UnitsFormatEnum val : values()) {
			// The comparison uses the hyphenated string: "units-billions-standard" returns
			// unitsBillionsStandard, while "unitsBillionsStandard" fails. An unknown value throws
			// rather than defaulting to unitsNone.
			if (strValue.equals(val.getCommandArgString())) {
				return val;
			}
		}
		throw new RuntimeException("Unrecognized UnitsFormatEnum value '" + strValue + "'");

	}

}
