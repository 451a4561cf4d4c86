package acme;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Properties;

import com.zenrano.xcommon.conf_properties.CConfPropertiesUtils;
import com.zenrano.xcommon.crypto.CCipherProvider;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

/**
 * A requirement connector to an outside tracker, number {@code index} of requirement.conf; its keys
 * there are requirement.url, requirement.username and requirement.password (encrypted), indexed as
 * requirement.selection. The connection check signs in to the tracker's REST API at {@link #probePath()}.
 */
public abstract class RequirementConnector {

	public static final short CONNECTION_OK = 0, CONNECTION_FAILED = 1;

	protected final int index;

	protected RequirementConnector(int index) {
		this.index = index;
	}

	/** The path, below the tracker's URL, that answers 200 to a signed-in user. */
	protected abstract String probePath();

	public short checkRequirementConnection() {
		return probe(AppContext.requirementProperties == null ? null : AppContext.requirementProperties.getProperties(), "requirement", index, probePath());
	}

	static String setting(Properties properties, String key, int index) {
		String value = properties == null ? null : properties.getProperty(CConfPropertiesUtils.getIndexedPropertyName(key, index));
		return value == null ? "" : value.trim();
	}

	/** GET url + path with basic authentication: CONNECTION_OK on a 2xx answer. */
	static short probe(Properties properties, String prefix, int index, String path) {
		String url = setting(properties, prefix + ".url", index);
		if (url.isEmpty()) {
			CTraceUtils.trace((short) 1, AppContext.logSource, true, "[thread utils  ]  ", prefix + " connector " + index + ": no " + prefix + ".url");
			return CONNECTION_FAILED;
		}
		String password = setting(properties, prefix + ".password", index);
		if (!password.isEmpty()) password = CConversionUtils.byteArrayToString(CCipherProvider.decrypt(password));
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url.replaceFirst("/+$", "") + path).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);
			String user = setting(properties, prefix + ".username", index);
			if (!user.isEmpty()) {
				connection.setRequestProperty("Authorization",
						"Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)));
			}
			int status = connection.getResponseCode();
			connection.disconnect();
			CTraceUtils.trace((short) 3, AppContext.logSource, true, "[thread utils  ]  ", prefix + " connector " + index + ": HTTP " + status + " from " + url);
			return status >= 200 && status < 300 ? CONNECTION_OK : CONNECTION_FAILED;
		} catch (Exception e) {
			CTraceUtils.trace((short) 1, AppContext.logSource, true, "[thread utils  ]  ", prefix + " connector " + index + ": " + e);
			return CONNECTION_FAILED;
		}
	}
}
