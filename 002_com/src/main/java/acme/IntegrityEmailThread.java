/*
 * On its own thread, sends one mail to the recipient with the database's identity and its expected
 * and measured descriptions, then traces whether it was sent.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

/** Mails the theoretical and measured descriptions of a database whose schema differs from the expected one. */
public class IntegrityEmailThread extends Thread {

	final String recipient, theoretical, measured, server, name, databaseType, restApiBaseUrl, apiKey;

	public IntegrityEmailThread(String recipient, String theoretical, String measured, String server, String name, String databaseType,
			String restApiBaseUrl, String apiKey) {
		this.recipient = recipient;
		this.theoretical = theoretical;
		this.measured = measured;
		this.server = server;
		this.name = name;
		this.databaseType = databaseType;
		this.restApiBaseUrl = restApiBaseUrl;
		this.apiKey = apiKey;
	}

	@Override
	public void run() {
		// Without a mail factory the report is dropped and only traced, so the thread ends
		// normally.
		if (AppContext.mailFactory == null) {
			CTraceUtils.trace((short) 2, AppContext.logSource, true, "[thread utils  ]  ", "no SMTP settings: integrity report not sent");
			return;
		}
		String body = "Database " + name + " (" + databaseType + ") on " + server + ", server " + restApiBaseUrl
				+ "\n\n--- expected ---\n" + theoretical + "\n\n--- measured ---\n" + measured;
		// The subject names the database and server; the returned flag only chooses the traced
		// outcome and nothing is retried.
		boolean sent = AppContext.mailFactory.sendMail(recipient, "[integrity] " + name + " on " + server, body);
		CTraceUtils.trace((short) 3, AppContext.logSource, true, "[thread utils  ]  ", "integrity report " + (sent ? "sent" : "not sent"));
	}
}
