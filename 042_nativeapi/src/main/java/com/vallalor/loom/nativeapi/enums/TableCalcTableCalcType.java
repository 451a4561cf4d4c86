/*
 * Maps table-calculation kinds to wire strings; most equal the constant name, but the percentage
 * kinds use hyphens, such as pctDiff with "pct-diff".
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum TableCalcTableCalcType {
	none("none"), cumulative("cumulative"), window("window"), diff("diff"), pctDiff("pct-diff"), pctValue(
			"pct-value"), //NOSONAR
	pctTotal("pct-total"), rank("rank"), pctRank("pct-rank"), custom("custom");

	private String m_commandArgString;

	private TableCalcTableCalcType(String commandArgString) {
		m_commandArgString = commandArgString;
	}

	@JsonValue()
	public String getCommandArgString() {
		return m_commandArgString;
	}

	@JsonCreator()
	public static TableCalcTableCalcType forValue(String strValue) {
		for (TableCalcTableCalcType val : values()) {
			// The comparison uses the wire string: "pct-total" returns pctTotal, while "pctTotal"
			// or "PCT-TOTAL" reaches the RuntimeException.
			if (strValue.equals(val.getCommandArgString())) {
				return val;
			}
		}
		throw new RuntimeException("Unrecognized TableCalcTableCalcType value '" + strValue + "'");
	}

}
