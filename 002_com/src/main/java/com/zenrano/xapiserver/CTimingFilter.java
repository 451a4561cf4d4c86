package com.zenrano.xapiserver;

import com.zenrano.xcommon.utils.CCalendarUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * Servlet filter that logs all the requests that are slower than a certain treshold (using the command param or the request path).
 */
public class CTimingFilter implements Filter {

	// unique lock for all the filters
	private static final Object lock = new Object();

	/**
	 * Main filtering method, called for filtering the incoming http request, so we can log the requests that are slower than a
	 * certain treshhold.
	 */
	@Override
	public void doFilter(final ServletRequest request, final ServletResponse response, final FilterChain chain)
			throws IOException, ServletException {
		// cast and init
		final HttpServletRequest hsrq = (HttpServletRequest) request;
		// Taken before the chain runs, so the time covers every later filter and the servlet.
		final long start = System.currentTimeMillis();

		// The finally block ensures a request that throws is still timed and logged.
		try {
			chain.doFilter(request, response);
		} finally {
			// log the request if it took too long
			final long totalTime = System.currentTimeMillis() - start;
			// The threshold is inclusive, so a request taking exactly 8000 ms is logged.
			if (totalTime >= 8000) {
				logSlowRequest(hsrq, totalTime);
			}
		}
	}

	private void logSlowRequest(final HttpServletRequest hsrq, final long totalTime) {
		// check some args
		String cmd = hsrq.getParameter("command");
		// A blank command parameter falls back to the path info without its leading slash. A null
		// path or "/" gives an empty command.
		if ((null == cmd) || (0 == cmd.trim().length())) {
			final String path = hsrq.getPathInfo();
			if ((null == path) || (path.length() <= 1)) {
				cmd = "";
			} else {
				cmd = path.substring(1);
			}
		}

		// keep each logged request on a single line with its columns in place
		cmd = cmd.replace('\r', ' ').replace('\n', ' ').replace(';', ' ');

		// get the current date
		final String dateGMT = CCalendarUtils.calendarToString(CCalendarUtils.getTimezonedInstance());

		// log the info
		writeLogRow(new String[] { dateGMT, cmd, String.valueOf(totalTime), hsrq.getRemoteAddr() });
	}

	private void writeLogRow(final String[] args) {
		final StringBuilder builder = new StringBuilder();

		for (int i = 0; i < args.length; i++) {
			if (i > 0) {
				builder.append(";");
			}

			builder.append(args[i]);
		}

		// If catalina.base is not set, the path starts with "null".
		final File file = new File(System.getProperty("catalina.base") + "/logs/time-consuming.csv");
		System.out.println("************************************ Logging a slow request: " + args[2] + "ms in " + file.getAbsolutePath() + " (" + builder.toString() + ")");

		// The lock is static, so every filter instance shares it. Checking exists() inside the
		// lock means only one writer can see the file missing, so the header is written once and
		// rows do not interleave.
		synchronized (lock) {
			final boolean exists = file.exists();
			try (FileWriter fw = new FileWriter(file, true); PrintWriter out = new PrintWriter(fw)) {
				if (false == exists) {
					out.println("timestamp;command;duration_ms;remote_addr");
				}

				out.println(builder.toString());
			} catch (IOException e) {
				// A write failure is only reported on stderr. The request has already completed.
				System.err.println("************************************ CTimingFilter: unable to write to " + file.getAbsolutePath() + " : " + e.getMessage());
			}
		}
	}

	@Override
	public void init(final FilterConfig config) {
		System.out.println("-------------------------------");
		System.out.println("Initializing timing filter...");
		System.out.println("-------------------------------");
	}

	@Override
	public void destroy() {
		System.out.println("-------------------------------");
		System.out.println("Destroying timing filter...");
		System.out.println("-------------------------------");
	}
}
