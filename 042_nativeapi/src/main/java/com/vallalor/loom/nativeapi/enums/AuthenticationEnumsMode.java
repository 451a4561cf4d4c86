/*
 * Names the authentication modes with "auth-mode-" strings. Jackson serializes a constant as its
 * string and deserializes by scanning all 15 constants for an equal one. The strings must stay
 * distinct, since the scan returns the first match and a later duplicate could never be reached.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum AuthenticationEnumsMode {
	authModeNone("auth-mode-none"),
	authModeBasic("auth-mode-basic"),
	authModeBasicNoValidateFields("auth-mode-basic-no-validate-fields"),
	authModeBasicUsernameOnly("auth-mode-basic-username-only"),
	authModeBasicAws("auth-mode-basic-aws"),
	authModeRadio("auth-mode-radio"),
	authModeRadioUnindented("auth-mode-radio-unindented"),
	authModeCombobox("auth-mode-combobox"),
	authModeComboboxIntegrated("auth-mode-combobox-integrated"),
	authModeHive("auth-mode-hive"),
	authModeSharepoint("auth-mode-sharepoint"),
	authModeSapbw("auth-mode-sapbw"),
	authModeSwitchModal("auth-mode-switch-modal"),
	authModeOauthOnly("auth-mode-oauth-only"),
	authModePasswordOnly("auth-mode-password-only");

	private String m_commandArgString;

	private AuthenticationEnumsMode(String commandArgString) {
		m_commandArgString = commandArgString;
	}

	@JsonValue
	public String getCommandArgString() {
		return m_commandArgString;
	}

	/**
	 * Several strings share a prefix, such as "auth-mode-basic" and "auth-mode-basic-aws". Because
	 * equals compares whole strings, neither input reaches the other constant.
	 */
	@JsonCreator
	public static AuthenticationEnumsMode forValue(String strValue) {
		for (AuthenticationEnumsMode val : AuthenticationEnumsMode.values()) {
			if (strValue.equals(val.getCommandArgString())) {
				return val;
			}
		}

		throw new RuntimeException("Unrecognized AuthenticationEnumsMode value '" + strValue + "'");
	}

}
