package com.zenrano.xcommon.type;

import java.util.Vector;

/** A test attribute: its name and the values set on the test. */
public class CTestAttribute {

	private final int id;
	private final String name;
	private final Vector<String> values;

	public CTestAttribute(int id, String name, Vector<String> values) {
		this.id = id;
		this.name = name;
		this.values = values != null ? values : new Vector<String>();
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Vector<String> getValues() {
		return values;
	}

	public String toString() {
		return name + "=" + values;
	}
}
