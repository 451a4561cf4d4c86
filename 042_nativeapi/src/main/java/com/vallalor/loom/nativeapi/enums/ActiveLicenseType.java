/*
 * Maps the three license kinds to the hyphenated strings used in JSON and command arguments.
 * Jackson writes a constant as its string and reads one back through the string lookup.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum ActiveLicenseType {
	noLicense("no-license"),
	fulfillment("fulfillment"),
	atrChain("atr-chain");

	private String m_commandArgString;

	private ActiveLicenseType(String commandArgString) {
		m_commandArgString = commandArgString;
	}

	@JsonValue
	public String getCommandArgString() {
		return m_commandArgString;
	}

	/**
	 * The match is exact and case-sensitive, so "atr-chain" yields atrChain while "atrChain"
	 * throws.
	 */
	@JsonCreator
	public static ActiveLicenseType forValue(String strValue) {
		for (ActiveLicenseType val : ActiveLicenseType.values()) {
			if (strValue.equals(val.getCommandArgString())) {
				return val;
			}
		}

		throw new RuntimeException("Unrecognized ActiveLicenseType value '" + strValue + "'");
	}

}
