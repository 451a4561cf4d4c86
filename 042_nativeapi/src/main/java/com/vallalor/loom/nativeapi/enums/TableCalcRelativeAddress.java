/*
 * Pairs the four relative-address positions with hyphenated strings, which Jackson emits through
 * getCommandArgString and parses back through forValue.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum TableCalcRelativeAddress {
	relativeAddressFirst("relative-address-first"), relativeAddressPrevious("relative-address-previous"), relativeAddressNext(
			"relative-address-next"), //NOSONAR
	relativeAddressLast("relative-address-last");//NOSONAR

	private String m_commandArgString;

	private TableCalcRelativeAddress(String commandArgString) {
		m_commandArgString = commandArgString;
	}

	@JsonValue()
	public String getCommandArgString() {
		return m_commandArgString;
	}

	@JsonCreator()
	public static TableCalcRelativeAddress forValue(String strValue) {
		for (TableCalcRelativeAddress val : values()) {
			// Only the hyphenated form matches: "relative-address-next" yields
			// relativeAddressNext, while the camel-case name "relativeAddressNext" or a null value
			// fails.
			if (strValue.equals(val.getCommandArgString())) {
				return val;
			}
		}
		throw new RuntimeException("Unrecognized TableCalcRelativeAddress value '" + strValue + "'");
	}

}
