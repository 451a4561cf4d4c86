/*
 * Holds eleven border styles with "bs-" strings, serialized by Jackson through the getter and
 * parsed by an exact scan of the constants.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum BorderStyle {
	bsNone("bs-none"),
	bsHidden("bs-hidden"),
	bsDotted("bs-dotted"),
	bsDashed("bs-dashed"),
	bsSolid("bs-solid"),
	bsDouble("bs-double"),
	bsGroove("bs-groove"),
	bsRidge("bs-ridge"),
	bsInset("bs-inset"),
	bsOutset("bs-outset"),
	/**
	 * bsInvalid is an ordinary member that "bs-invalid" parses to. Text matching no constant
	 * throws instead of mapping here.
	 */
	bsInvalid("bs-invalid");

	private String m_commandArgString;

	private BorderStyle(String commandArgString) {
		m_commandArgString = commandArgString;
	}

	@JsonValue
	public String getCommandArgString() {
		return m_commandArgString;
	}

	@JsonCreator
	public static BorderStyle forValue(String strValue) {
		for (BorderStyle val : BorderStyle.values()) {
			if (strValue.equals(val.getCommandArgString())) {
				return val;
			}
		}

		throw new RuntimeException("Unrecognized BorderStyle value '" + strValue + "'");
	}

}
