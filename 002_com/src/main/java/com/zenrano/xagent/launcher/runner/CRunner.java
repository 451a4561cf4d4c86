package com.zenrano.xagent.launcher.runner;

import java.io.File;
import java.io.IOException;

/**
 * Runs a launcher's command line through the system shell (so that quoting and redirections work),
 * in a working folder, with its output going to a file or to the agent's console.
 * requestAction(0, timeout[, outputFile]) starts it: timeout -1 returns once the process is started
 * (1 started, 2 not started), -2 waits for its end and a positive value waits that many seconds at most
 * (1 exit code 0, 2 any other code, a start failure or a timeout, which kills the process).
 */
public class CRunner {

	public static final short ACTION_START = 0;
	public static final short NO_WAIT = -1;
	public static final short WAIT_END = -2;

	private final String name;
	private final String command;
	private final File workingDir;
	private Process process;

	public CRunner(String name, String command) {
		this(name, command, null);
	}

	public CRunner(String name, String command, File workingDir) {
		this.name = name;
		this.command = command;
		this.workingDir = workingDir;
	}

	public short requestAction(short action, short timeout) {
		return requestAction(action, timeout, null);
	}

	public short requestAction(short action, short timeout, File outputFile) {
		if (action != ACTION_START) return 2;
		boolean windows = System.getProperty("os.name", "").toLowerCase().startsWith("windows");
		ProcessBuilder builder = windows ? new ProcessBuilder("cmd.exe", "/c", command) : new ProcessBuilder("sh", "-c", command);
		if (workingDir != null) builder.directory(workingDir);
		builder.redirectErrorStream(true);
		if (outputFile != null) builder.redirectOutput(outputFile);
		else builder.inheritIO();
		System.out.println(name + " > " + command);
		try {
			process = builder.start();
		} catch (IOException e) {
			System.err.println(name + " couldn't start: " + e.getMessage());
			return 2;
		}
		if (timeout == NO_WAIT) return 1;
		try {
			if (timeout == WAIT_END) process.waitFor();
			else if (!process.waitFor(timeout, java.util.concurrent.TimeUnit.SECONDS)) {
				killProcess();
				return 2;
			}
		} catch (InterruptedException e) {
			killProcess();
			Thread.currentThread().interrupt();
			return 2;
		}
		return process.exitValue() == 0 ? (short) 1 : (short) 2;
	}

	public void killProcess() {
		if (process == null) return;
		process.descendants().forEach(ProcessHandle::destroyForcibly);
		process.destroyForcibly();
	}
}
