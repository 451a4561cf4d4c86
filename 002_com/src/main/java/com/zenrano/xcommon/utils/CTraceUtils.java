package com.zenrano.xcommon.utils;

/**
 * Trace output of every program: a message goes out when tracing is enabled and its level
 * (1 error, 2 warning, 3 info, 4 debug) is not above the level configured for the channel.
 */
public class CTraceUtils {

	public static synchronized void trace(short level, short configuredLevel, boolean enabled, String header, String message) {
		if (!enabled || level > configuredLevel) return;
		String line = CCalendarUtils.getCurrentTime() + " " + (header == null ? "" : header) + message;
		if (level <= 1) System.err.println(line);
		else System.out.println(line);
	}
}
