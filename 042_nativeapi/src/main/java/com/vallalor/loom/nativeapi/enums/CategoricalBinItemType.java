/*
 * Marks an item as unbinned, a bin member or a bin, each as a hyphenated string that Jackson
 * writes and parses back.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum CategoricalBinItemType {
	unbinned("unbinned"),
	categoricalBinMember("categorical-bin-member"),
	categoricalBin("categorical-bin");

	private String m_commandArgString;

	private CategoricalBinItemType(String commandArgString) {
		m_commandArgString = commandArgString;
	}

	@JsonValue
	public String getCommandArgString() {
		return m_commandArgString;
	}

	/**
	 * "categorical-bin" and "categorical-bin-member" share a prefix. Because equals compares whole
	 * strings, each returns its own constant.
	 */
	@JsonCreator
	public static CategoricalBinItemType forValue(String strValue) {
		for (CategoricalBinItemType val : CategoricalBinItemType.values()) {
			if (strValue.equals(val.getCommandArgString())) {
				return val;
			}
		}

		throw new RuntimeException("Unrecognized CategoricalBinItemType value '" + strValue + "'");
	}

}
