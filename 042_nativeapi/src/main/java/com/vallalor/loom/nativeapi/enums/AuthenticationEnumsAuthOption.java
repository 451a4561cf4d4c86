/*
 * Lists the authentication options as hyphenated strings for JSON and command arguments. Jackson
 * writes a constant through the getter and reads one through the lookup, which compares the input
 * with each string in declaration order and throws when none matches. Most strings carry the
 * "auth-option-" prefix, but some use a shorter "auth-" form.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum AuthenticationEnumsAuthOption {
	authOptionExplicit("auth-option-explicit"),
	authOptionExplicitUnindented("auth-option-explicit-unindented"),
	authOptionUseWindows("auth-option-use-windows"),
	authOptionWindowsPreferred("auth-option-windows-preferred"),
	authOptionTeradata("auth-option-teradata"),
	authOptionLdap("auth-option-ldap"),
	authOptionVirtualNode("auth-option-virtual-node"),
	authOptionNone("auth-option-none"),
	authOptionKerberos("auth-option-kerberos"),
	authOptionIntegrated("auth-option-integrated"),
	authOptionUsername("auth-option-username"),
	authOptionUsernameAndPassword("auth-option-username-and-password"),
	authHdiService("auth-hdi-service"),
	authOptionAccessNo("auth-option-access-no"),
	authOptionAccessYes("auth-option-access-yes"),
	authOauth("auth-oauth"),
	authForms("auth-forms"),
	/**
	 * This string keeps "SSO" in capitals, unlike the constant name. Because matching is
	 * case-sensitive, "auth-third-party-sso" is rejected.
	 */
	authThirdPartySso("auth-third-party-SSO"),
	authOptionInvalid("auth-option-invalid"),
	authOptionSamlIdp("auth-option-saml-idp"),
	authOptionAdUsernameAndPassword("auth-option-ad-username-and-password"),
	authOptionPassword("auth-option-password");

	private String m_commandArgString;

	private AuthenticationEnumsAuthOption(String commandArgString) {
		m_commandArgString = commandArgString;
	}

	@JsonValue
	public String getCommandArgString() {
		return m_commandArgString;
	}

	/**
	 * Makes up to 22 comparisons per call, one per constant, and returns at the first equal
	 * string.
	 */
	@JsonCreator
	public static AuthenticationEnumsAuthOption forValue(String strValue) {
		for (AuthenticationEnumsAuthOption val : AuthenticationEnumsAuthOption.values()) {
			if (strValue.equals(val.getCommandArgString())) {
				return val;
			}
		}

		throw new RuntimeException("Unrecognized AuthenticationEnumsAuthOption value '" + strValue + "'");
	}

}
