/*
 * Pairs three anchor positions with lowercase strings, which Jackson writes out and parses back by
 * exact match.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum AnchorPoint {
	begin("begin"),
	end("end"),
	size("size");

	private String m_commandArgString;

	private AnchorPoint(String commandArgString) {
		m_commandArgString = commandArgString;
	}

	@JsonValue
	public String getCommandArgString() {
		return m_commandArgString;
	}

	/**
	 * "begin" returns begin, but "Begin" throws, since equals is case-sensitive.
	 */
	@JsonCreator
	public static AnchorPoint forValue(String strValue) {
		for (AnchorPoint val : AnchorPoint.values()) {
			if (strValue.equals(val.getCommandArgString())) {
				return val;
			}
		}

		throw new RuntimeException("Unrecognized AnchorPoint value '" + strValue + "'");
	}

}
