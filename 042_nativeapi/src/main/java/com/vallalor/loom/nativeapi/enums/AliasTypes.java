/*
 * Maps four mask options to their "mask-alias-" strings for JSON and command arguments. Jackson
 * writes a constant as its string and parses one back with the lookup below.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum AliasTypes {
	maskAliasKey("mask-alias-key"),
	maskAliasName("mask-alias-name"),
	maskAliasMedname("mask-alias-medname"),
	maskAliasLongname("mask-alias-longname");

	private String m_commandArgString;

	private AliasTypes(String commandArgString) {
		m_commandArgString = commandArgString;
	}

	@JsonValue
	public String getCommandArgString() {
		return m_commandArgString;
	}

	/**
	 * An input without the "mask-" prefix, such as "alias-key", matches none of these constants
	 * and throws.
	 */
	@JsonCreator
	public static AliasTypes forValue(String strValue) {
		for (AliasTypes val : AliasTypes.values()) {
			if (strValue.equals(val.getCommandArgString())) {
				return val;
			}
		}

		throw new RuntimeException("Unrecognized AliasTypes value '" + strValue + "'");
	}

}
