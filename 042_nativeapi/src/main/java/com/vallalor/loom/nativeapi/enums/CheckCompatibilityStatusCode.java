/*
 * Defines six compatibility-check results carried as hyphenated strings. Jackson serializes each
 * through the getter and maps incoming text back with the lookup.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum CheckCompatibilityStatusCode {
	compatible("compatible"),
	generalError("general-error"),
	sslError("ssl-error"),
	badHost("bad-host"),
	restApiDisabled("rest-api-disabled"),
	versionIncompatible("version-incompatible");

	private String m_commandArgString;

	private CheckCompatibilityStatusCode(String commandArgString) {
		m_commandArgString = commandArgString;
	}

	@JsonValue
	public String getCommandArgString() {
		return m_commandArgString;
	}

	/**
	 * "ssl-error" gives sslError. A code outside these six throws a RuntimeException rather than
	 * mapping to generalError.
	 */
	@JsonCreator
	public static CheckCompatibilityStatusCode forValue(String strValue) {
		for (CheckCompatibilityStatusCode val : CheckCompatibilityStatusCode.values()) {
			if (strValue.equals(val.getCommandArgString())) {
				return val;
			}
		}

		throw new RuntimeException("Unrecognized CheckCompatibilityStatusCode value '" + strValue + "'");
	}

}
