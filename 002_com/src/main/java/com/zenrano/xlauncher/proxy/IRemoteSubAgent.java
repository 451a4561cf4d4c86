package com.zenrano.xlauncher.proxy;

import org.w3c.dom.Node;

/** The calls a remote proxy launcher makes to the XML-RPC sub-agent, which runs a launcher on its machine. */
public interface IRemoteSubAgent {

	int instanciateLauncher(String launcherJarName, String configurationXml);

	int freeLauncher();

	int initialize(int sutId, String sutName, String sutVersion);

	int preRun(int testId, String testPath, String testName, Object[] attributes, String customXml);

	int run(int testId, String testPath, String testName, int testcaseId, int testcaseIndex, String testcaseName, Object[] params, String customXml);

	int postRun(int testId, String testPath, String testName);

	int terminate();

	Node getExecutionSteps();
}
