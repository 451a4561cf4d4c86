package com.zenrano.xcommon;

/** One SNMP measure: the variable, the instance it is about (a cpu, a process, a disk) and its value. */
public class CSnmpResultBinding {

	public final String variable;
	public final String instance;
	public final int value;

	public CSnmpResultBinding(String variable, String instance, int value) {
		this.variable = variable;
		this.instance = instance;
		this.value = value;
	}

	public CSnmpResultBinding(String variable, int value) {
		this(variable, "", value);
	}

	public String toString() {
		return variable + "(" + instance + ")=" + value;
	}
}
