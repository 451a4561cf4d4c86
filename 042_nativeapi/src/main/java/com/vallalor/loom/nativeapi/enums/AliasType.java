/*
 * Pairs each alias option with the hyphenated string that Jackson writes for it and parses back
 * through the string lookup. aliasNotSet, aliasBegin and aliasEnd are ordinary constants here and
 * are matched like any other.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum AliasType {
	aliasNotSet("alias-not-set"),
	aliasBegin("alias-begin"),
	aliasKey("alias-key"),
	aliasKeyName("alias-key-name"),
	aliasKeyMedname("alias-key-medname"),
	aliasKeyLongname("alias-key-longname"),
	aliasName("alias-name"),
	aliasNameKey("alias-name-key"),
	aliasMedname("alias-medname"),
	aliasMednameKey("alias-medname-key"),
	aliasLongname("alias-longname"),
	aliasLongnameKey("alias-longname-key"),
	aliasEnd("alias-end");

	private String m_commandArgString;

	private AliasType(String commandArgString) {
		m_commandArgString = commandArgString;
	}

	@JsonValue
	public String getCommandArgString() {
		return m_commandArgString;
	}

	/**
	 * Compares the input against each string with case-sensitive equals. "alias-key-name" gives
	 * aliasKeyName, and any unknown text throws a RuntimeException that quotes it.
	 */
	@JsonCreator
	public static AliasType forValue(String strValue) {
		for (AliasType val : AliasType.values()) {
			if (strValue.equals(val.getCommandArgString())) {
				return val;
			}
		}

		throw new RuntimeException("Unrecognized AliasType value '" + strValue + "'");
	}

}
