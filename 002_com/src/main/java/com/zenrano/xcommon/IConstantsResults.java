package com.zenrano.xcommon;

/** Result codes of tests, testcases and execution steps, as the agent, the launchers and the server store them. */
public interface IConstantsResults {
	short NOT_EXECUTED = 0;
	short SUCCESS = 1;
	short FAILURE = 2;
	short NOT_EXECUTABLE = 4;
	short INDEFINITE = 6;
	short INFO = 8;
}
