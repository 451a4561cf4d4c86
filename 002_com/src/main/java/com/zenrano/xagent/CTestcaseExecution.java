/*
 * Holds one testcase's execution data. Every field except additionalInfo is fixed at construction.
 * CTestExecution builds each one with generated and manual set to false, then sets its info from
 * the session table.
 */
package com.zenrano.xagent;

/** A testcase to execute in a session: id, name, index within its test and its additional info. */
public class CTestcaseExecution {

	private final int id;
	private final String name;
	private final int index;
	private final boolean generated;
	private final boolean manual;
	private String additionalInfo = "";

	public CTestcaseExecution(int id, String name, int index, boolean generated, boolean manual) {
		this.id = id;
		this.name = name;
		this.index = index;
		this.generated = generated;
		this.manual = manual;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getIndex() {
		return index;
	}

	public boolean isGenerated() {
		return generated;
	}

	public boolean isManual() {
		return manual;
	}

	public String getAdditionalInfo() {
		return additionalInfo;
	}

	public void setAdditionalInfo(String additionalInfo) {
		// A null info is stored as an empty string, so getAdditionalInfo never returns null.
		this.additionalInfo = additionalInfo != null ? additionalInfo : "";
	}

	public String toString() {
		return "TC_" + id + "(" + index + ":" + name + ")";
	}
}
