/*
 * Static helpers shared by the agent, the launchers and the server: sleeping, naming result codes,
 * reading a jar's Main-Class, stopping processes by name, setting system properties, normalising a
 * configuration file's line endings, sorting vectors and showing error messages. The only state is
 * the WINDOWS flag, computed once at class load, which decides executable and script suffixes.
 * Error display falls back to the error stream when there is no screen.
 */
package com.zenrano.xcommon.utils;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Optional;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

import javax.swing.JOptionPane;

import com.zenrano.xcommon.IConstantsResults;

/** Miscellaneous helpers of the agent, the launchers and the server. */
public class CUtils implements IConstantsResults {

	/**
	 * A missing os.name reads as "", which makes the flag false.
	 */
	private static final boolean WINDOWS = System.getProperty("os.name", "").toLowerCase().startsWith("windows");

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// The interrupt flag is restored so callers can still see it; the method simply
			// returns early.
			Thread.currentThread().interrupt();
		}
	}

	public static String getCurrentLocation() {
		// The absolute form of "." ends in "/.", so its parent is the working directory:
		// "/opt/app/." gives "/opt/app".
		return new File(".").getAbsoluteFile().getParent();
	}

	public static String resultToString(short result) {
		switch (result) {
			case NOT_EXECUTED: return "NOT_EXECUTED";
			case SUCCESS: return "SUCCESS";
			case FAILURE: return "FAILURE";
			case NOT_EXECUTABLE: return "NOT_EXECUTABLE";
			case INDEFINITE: return "INDEFINITE";
			case INFO: return "INFO";
			// Codes outside IConstantsResults show their number, such as "UNKNOWN(42)".
			default: return "UNKNOWN(" + result + ")";
		}
	}

	public static String resultToUserString(short result) {
		switch (result) {
			case NOT_EXECUTED: return "not executed";
			case SUCCESS: return "success";
			case FAILURE: return "failure";
			case NOT_EXECUTABLE: return "not executable";
			case INDEFINITE: return "indefinite";
			case INFO: return "info";
			default: return "unknown";
		}
	}

	public static double roundTo2Decimals(double value) {
		// 2.345 becomes 234.5, rounds to 235 and gives 2.35.
		return Math.round(value * 100.0) / 100.0;
	}

	/** "java" gives "java.exe" on Windows. */
	public static String getExecutableName(String name) {
		return WINDOWS ? name + ".exe" : name;
	}

	/** "jmeter" gives "jmeter.bat" on Windows, "jmeter.sh" elsewhere. */
	public static String getBatchName(String name) {
		return WINDOWS ? name + ".bat" : name + ".sh";
	}

	public static char getClasspathDelimiterChar() {
		return File.pathSeparatorChar;
	}

	/** The Main-Class of a jar's manifest, null when it has none or can't be read. */
	public static String getMainClassName(URL jarUrl) {
		try {
			// A jar: URL points into a jar, so its JarURLConnection reads the manifest; any other
			// URL is read as a whole jar stream.
			if ("jar".equals(jarUrl.getProtocol())) {
				Attributes attributes = ((JarURLConnection) jarUrl.openConnection()).getMainAttributes();
				return attributes != null ? attributes.getValue(Attributes.Name.MAIN_CLASS) : null;
			}
			try (InputStream in = jarUrl.openStream(); JarInputStream jar = new JarInputStream(in)) {
				Manifest manifest = jar.getManifest();
				return manifest != null ? manifest.getMainAttributes().getValue(Attributes.Name.MAIN_CLASS) : null;
			}
		} catch (IOException e) {
			return null;
		}
	}

	/** Stops every running process whose command is named {@code processName}. */
	public static void killIfNeeded(String processName) {
		// Only the executable's file name is compared, ignoring case, with or without ".exe";
		// processes whose command isn't visible are skipped.
		ProcessHandle.allProcesses().forEach(p -> {
			Optional<String> command = p.info().command();
			if (command.isPresent()) {
				String name = new File(command.get()).getName();
				if (name.equalsIgnoreCase(processName) || name.equalsIgnoreCase(processName + ".exe")) p.destroy();
			}
		});
	}

	/** "key1=value1;key2=value2" as system properties. */
	public static void setJavaVMProperties(String properties) {
		if (properties == null) return;
		for (String pair : properties.split(";")) {
			// eq > 0 skips entries without '=' or with an empty key, and the value runs from the
			// first '=': "a = 1;b;k=x=y" sets a to "1" and k to "x=y".
			int eq = pair.indexOf('=');
			if (eq > 0) System.setProperty(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
		}
	}

	/**
	 * Brings a configuration file up to the current form before it is read: line endings of
	 * the platform are normalised to "\n"; a missing file is left missing.
	 */
	public static void updateConf(String fileName) {
		File file = new File(fileName);
		if (!file.isFile()) return;
		try {
			// ISO-8859-1 maps each byte to one char and back, so rewriting keeps non-ASCII bytes
			// unchanged whatever the file's real encoding.
			String content = new String(java.nio.file.Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.ISO_8859_1);
			if (content.indexOf('\r') < 0) return;
			// "\r\n" is replaced before lone '\r', so "a\r\nb\rc" becomes "a\nb\nc" without
			// doubled breaks.
			java.nio.file.Files.write(file.toPath(), content.replace("\r\n", "\n").replace('\r', '\n').getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
		} catch (IOException e) {
			// Logged as a warning (level 2) on a channel at level 3, so it is always printed.
			CTraceUtils.trace((short) 2, (short) 3, true, "[utils         ]  ", "couldn't update " + fileName + ": " + e.getMessage());
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Vector sortIntegerVector(Vector vector) {
		// The argument is left untouched and a sorted copy is returned; mixed element types make
		// Collections.sort throw ClassCastException.
		Vector sorted = new Vector(vector);
		Collections.sort(sorted);
		return sorted;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void sortStringVector(Vector vector) {
		// Unlike sortIntegerVector, this sorts the caller's vector in place.
		Collections.sort(vector);
	}

	public static void showErrorMessage(Component parent, String title, String message, int messageType) {
		showErrorMessage(parent, title, null, message, messageType);
	}

	/** A message box, or the error stream when there is no screen. */
	public static void showErrorMessage(Component parent, String title, String header, String message, int messageType) {
		String text = (header != null ? header + "\n" : "") + message;
		if (GraphicsEnvironment.isHeadless()) {
			// Tags are stripped because the text may carry HTML meant for the dialog.
			System.err.println("[" + title + "] " + text.replaceAll("<[^>]+>", ""));
			return;
		}
		// The <html> wrapper makes JOptionPane render the <br> tags as line breaks.
		JOptionPane.showMessageDialog(parent, "<html>" + text.replace("\n", "<br>") + "</html>", title, messageType);
	}
}
