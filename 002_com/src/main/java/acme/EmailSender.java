package acme;

import java.util.Vector;

import org.json.JSONObject;

import com.zenrano.xcommon.utils.CTraceUtils;

/**
 * Sends a campaign session's summary by mail, in its own thread, to the operator (an address, or the
 * server's answer {"email": ...}) with the followers in copy, through AppContext's mail factory.
 * A session started from the studio sends none: its operator sees the results there.
 */
public class EmailSender extends Thread {

	private final String to;
	private final Vector<String> cc;
	private final boolean fromStudio;
	private final String summary;

	@SuppressWarnings("unchecked")
	public EmailSender(String operatorEmail, Vector followers, boolean fromStudio, String summary) {
		this.to = operatorEmail != null && operatorEmail.trim().startsWith("{") ? new JSONObject(operatorEmail).optString("email") : operatorEmail;
		this.cc = followers == null ? new Vector<>() : followers;
		this.fromStudio = fromStudio;
		this.summary = summary;
	}

	@Override
	public void run() {
		if (fromStudio || to == null || to.isEmpty() || AppContext.mailFactory == null) return;
		boolean sent = AppContext.mailFactory.sendMail(to, cc, "Campaign session summary", "<summary>" + summary + "</summary>");
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[email sender  ]  ", "summary mail to " + to + (sent ? " sent" : " not sent"));
	}
}
