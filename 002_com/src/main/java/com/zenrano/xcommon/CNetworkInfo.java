/*
 * Classifies the running system from the os.name property into one of four short codes, and turns
 * a code back into a display name.
 */
package com.zenrano.xcommon;

/** The operating system of this host. */
public class CNetworkInfo {

	public static final short OS_TYPE_UNKNOWN = 0;
	public static final short OS_TYPE_WINDOWS = 1;
	public static final short OS_TYPE_LINUX = 2;
	public static final short OS_TYPE_MACOS = 3;

	public short getOsType() {
		String os = System.getProperty("os.name", "").toLowerCase();
		if (os.startsWith("windows")) return OS_TYPE_WINDOWS;
		// Checked before the Linux rule, so any name containing mac counts as MacOS; a missing
		// os.name reads as empty and gives unknown.
		if (os.contains("mac")) return OS_TYPE_MACOS;
		if (os.contains("linux") || os.contains("nix") || os.contains("nux")) return OS_TYPE_LINUX;
		return OS_TYPE_UNKNOWN;
	}

	public static String osTypeToString(short osType) {
		switch (osType) {
			case OS_TYPE_WINDOWS: return "Windows";
			case OS_TYPE_LINUX: return "Linux";
			case OS_TYPE_MACOS: return "MacOS";
			default: return "Unknown";
		}
	}
}
