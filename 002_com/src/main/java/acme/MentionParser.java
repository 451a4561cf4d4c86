package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

/** Start-up and parsing helpers shared by the server and its clients. */
public class MentionParser {

	/** A client that can't create its database can't go on: it reports and ends. */
	public static void handleFailure() {
		CTraceUtils.trace((short) 1, AppContext.logSource, true, "[thread utils  ]  ", "the database couldn't be created: exiting");
		System.err.println("The database couldn't be created.");
		System.exit(1);
	}
}
