/*
 * Defines six reconnect modes carried as "reconnect-mode-" strings, which Jackson writes through
 * the getter and reads through the lookup below.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum AuthenticationEnumsReconnectMode {
	reconnectModeNone("reconnect-mode-none"),
	reconnectModeBasic("reconnect-mode-basic"),
	reconnectModeAccess("reconnect-mode-access"),
	reconnectModeGoogleOauth("reconnect-mode-google-oauth"),
	reconnectModeSalesforceOauth("reconnect-mode-salesforce-oauth"),
	reconnectModeWebData("reconnect-mode-web-data");

	private String m_commandArgString;

	private AuthenticationEnumsReconnectMode(String commandArgString) {
		m_commandArgString = commandArgString;
	}

	@JsonValue
	public String getCommandArgString() {
		return m_commandArgString;
	}

	/**
	 * "reconnect-mode-web-data" gives reconnectModeWebData, while shortened input like "web-data"
	 * matches nothing and throws a RuntimeException naming the type and value. Null input fails
	 * earlier, on equals.
	 */
	@JsonCreator
	public static AuthenticationEnumsReconnectMode forValue(String strValue) {
		for (AuthenticationEnumsReconnectMode val : AuthenticationEnumsReconnectMode.values()) {
			if (strValue.equals(val.getCommandArgString())) {
				return val;
			}
		}

		throw new RuntimeException("Unrecognized AuthenticationEnumsReconnectMode value '" + strValue + "'");
	}

}
