/*
 * Pairs each data-class constant with the string Jackson writes and reads for it, so JSON carries
 * "dcTotal" rather than an ordinal or index.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum StyleDataClass {
	dcNormal("dcNormal"), dcTotal("dcTotal"), dcSubtotal("dcSubtotal"), dcCOUNT("dcCOUNT");

	private String m_commandArgString;

	private StyleDataClass(String commandArgString) {
		m_commandArgString = commandArgString;
	}

	@JsonValue()
	public String getCommandArgString() {
		return m_commandArgString;
	}

	@JsonCreator()
	public static StyleDataClass forValue(String strValue) {
		for (StyleDataClass val : values()) {
			// The match is exact and case-sensitive: "dcTotal" returns dcTotal, "DCTOTAL" reaches
			// the exception, and a null argument throws NullPointerException here.
			if (strValue.equals(val.getCommandArgString())) {
				return val;
			}
		}
		throw new RuntimeException("Unrecognized StyleDataClass value '" + strValue + "'");
	}

}
