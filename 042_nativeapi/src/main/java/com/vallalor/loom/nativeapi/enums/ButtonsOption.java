/*
 * Holds a single option, buttonsHide, serialized as "buttons-hide" and parsed back only from that
 * exact string.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum ButtonsOption {
	buttonsHide("buttons-hide");

	private String m_commandArgString;

	private ButtonsOption(String commandArgString) {
		m_commandArgString = commandArgString;
	}

	@JsonValue
	public String getCommandArgString() {
		return m_commandArgString;
	}

	/**
	 * With one constant the loop makes one comparison, and every other input throws.
	 */
	@JsonCreator
	public static ButtonsOption forValue(String strValue) {
		for (ButtonsOption val : ButtonsOption.values()) {
			if (strValue.equals(val.getCommandArgString())) {
				return val;
			}
		}

		throw new RuntimeException("Unrecognized ButtonsOption value '" + strValue + "'");
	}

}
