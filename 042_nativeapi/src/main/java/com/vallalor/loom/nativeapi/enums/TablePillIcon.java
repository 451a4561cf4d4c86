/*
 * Associates table pill icons with hyphenated strings that Jackson writes and forValue reads back,
 * so JSON never carries the camel-case names.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum TablePillIcon {
	listItem("list-item"), sheet("sheet"), foundTable("found-table"), namedRange("named-range"), storedProcedure(
			"stored-procedure"); //NOSONAR

	private String m_commandArgString;

	private TablePillIcon(String commandArgString) {
		m_commandArgString = commandArgString;
	}

	@JsonValue()
	public String getCommandArgString() {
		return m_commandArgString;
	}

	@JsonCreator()
	public static TablePillIcon forValue(String strValue) {
		for (TablePillIcon val : values()) {
			// "named-range" returns namedRange; "namedRange", differently cased text, or null
			// fails instead of matching.
			if (strValue.equals(val.getCommandArgString())) {
				return val;
			}
		}
		throw new RuntimeException("Unrecognized TablePillIcon value '" + strValue + "'");
	}

}
