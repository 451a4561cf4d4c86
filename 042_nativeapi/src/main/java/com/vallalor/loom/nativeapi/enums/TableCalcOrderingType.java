/*
 * Maps ordering modes to hyphenated wire strings that differ from the Java names. Jackson writes
 * the hyphenated form, and forValue accepts only that form.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum TableCalcOrderingType {
	field("field"), rows("rows"), columns("columns"), table("table"), tableColumnPrecedence(
			"table-column-precedence"), rowInPane("row-in-pane"), //NOSONAR
	columnInPane("column-in-pane"), pane("pane"), paneColumnPrecedence("pane-column-precedence"), cellInPane( //NOSONAR
	"cell-in-pane");

	private String m_commandArgString;

	private TableCalcOrderingType(String commandArgString) {
		m_commandArgString = commandArgString;
	}

	@JsonValue()
	public String getCommandArgString() {
		return m_commandArgString;
	}

	@JsonCreator()
	public static TableCalcOrderingType forValue(String strValue) {
		for (TableCalcOrderingType val : values()) {
			// Matching compares against the hyphenated string, not the constant name:
			// "table-column-precedence" returns tableColumnPrecedence, while
			// "tableColumnPrecedence" reaches the exception.
			if (strValue.equals(val.getCommandArgString())) {
				return val;
			}
		}
		throw new RuntimeException("Unrecognized TableCalcOrderingType value '" + strValue + "'");
	}

}
