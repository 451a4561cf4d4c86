package com.zenrano.xagent;

import java.util.LinkedHashMap;

/** A test found by a launcher's scan of its test tree, with the testcases found in it (index to name). */
public class CScannedTest {

	private final String name;
	private final String canonicalPath;
	private final LinkedHashMap<Integer, String> scannedTestcases = new LinkedHashMap<Integer, String>();

	public CScannedTest(String name, String canonicalPath) {
		this.name = name;
		this.canonicalPath = canonicalPath;
	}

	public void addScannedTestcase(int index, String testcaseName) {
		scannedTestcases.put(index, testcaseName);
	}

	public String getName() {
		return name;
	}

	public String getCanonicalPath() {
		return canonicalPath;
	}

	public LinkedHashMap<Integer, String> getScannedTestcases() {
		return scannedTestcases;
	}

	public String toString() {
		return canonicalPath + ":" + name + " " + scannedTestcases;
	}
}
