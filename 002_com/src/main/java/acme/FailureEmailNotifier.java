/*
 * Builds a plain-text failure mail, the message followed by one "attachment:" line per entry, and
 * sends it once through AppContext's mail factory, tracing the result.
 */
package acme;

import java.io.File;
import java.util.Vector;

import com.zenrano.xcommon.utils.CTraceUtils;

/** Tells the session's operator (followers in copy) by mail that a testcase failed; the message names its attachments. */
public class FailureEmailNotifier {

	private final String to;
	private final Vector<String> cc;
	private final Vector<?> attachments;
	private final String message;

	@SuppressWarnings("unchecked")
	public FailureEmailNotifier(String to, Vector cc, Vector attachments, String message) {
		this.to = to;
		// Null lists become empty ones, so send can iterate over them and pass them on without
		// checks.
		this.cc = cc == null ? new Vector<>() : cc;
		this.attachments = attachments == null ? new Vector<>() : attachments;
		this.message = message;
	}

	public boolean send() {
		if (to == null || to.isEmpty() || AppContext.mailFactory == null) return false;
		StringBuilder body = new StringBuilder(message == null ? "" : message);
		// A File adds only its name and any other entry its toString: a File at /tmp/log.txt adds
		// "attachment: log.txt".
		for (Object attachment : attachments) body.append("\nattachment: ").append(attachment instanceof File ? ((File) attachment).getName() : attachment);
		boolean sent = AppContext.mailFactory.sendMail(to, cc, "Testcase failure", body.toString());
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[email sender  ]  ", "failure mail to " + to + (sent ? " sent" : " not sent"));
		return sent;
	}
}
