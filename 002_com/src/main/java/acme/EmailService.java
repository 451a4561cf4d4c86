/*
 * Checks a bug tracker by calling Bugzilla.version over XML-RPC. The URL is the indexed
 * bugtracking.url setting with the probe path appended. The client keeps that configuration after
 * the check, and its transport is bound to this connector. The outcome is traced and returned as
 * the connector's OK or FAILED code.
 */
package acme;

import java.net.URL;
import java.util.Map;

import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

import com.zenrano.xcommon.utils.CTraceUtils;

/**
 * The bug-tracking connector to Bugzilla over XML-RPC (url/xmlrpc.cgi, bugtracking.url and the
 * credentials of bugtracking.conf); the connection check asks the tracker its version.
 */
public class EmailService extends BugTrackingConnector {

	final XmlRpcClient client = new XmlRpcClient();

	public EmailService(int index) {
		super(index);
		// The transport is set once here, so every call made through client goes through
		// XmlRpcTransport.
		client.setTransportFactory(new XmlRpcTransport(this, client));
	}

	@Override
	protected String probePath() {
		return "/xmlrpc.cgi";
	}

	@Override
	public short checkBugTrackingConnection() {
		java.util.Properties properties = AppContext.bugTrackingProperties == null ? null : AppContext.bugTrackingProperties.getProperties();
		String url = RequirementConnector.setting(properties, "bugtracking.url", index);
		try {
			XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
			config.setServerURL(new URL(url.replaceFirst("/+$", "") + probePath()));
			config.setConnectionTimeout(10000);
			config.setReplyTimeout(20000);
			client.setConfig(config);
			// The reply is expected to be a struct. A reply of any other kind throws
			// ClassCastException, which the catch below counts as a failed connection.
			Object version = ((Map<?, ?>) client.execute("Bugzilla.version", new Object[0])).get("version");
			CTraceUtils.trace((short) 3, AppContext.logSource, true, "[thread utils  ]  ", "Bugzilla " + version + " at " + url);
			return RequirementConnector.CONNECTION_OK;
		} catch (Exception e) {
			CTraceUtils.trace((short) 1, AppContext.logSource, true, "[thread utils  ]  ", "bug-tracking connector " + index + ": " + e);
			return RequirementConnector.CONNECTION_FAILED;
		}
	}
}
