/*
 * Sends one HTTP request through an HTTP proxy, answering only the proxy's credential challenges,
 * and returns the status with the whole body decoded as UTF-8.
 */
package acme;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** HTTP requests through a proxy that asks for credentials (basic, digest or NTLM, as the JDK negotiates). */
public class HttpUtils {

	public static HttpResult send(String method, String url, Map<String, String> headers, byte[] body, String proxyHost, int proxyPort,
			String proxyUser, String proxyPassword, int connectTimeout, int readTimeout) throws java.io.IOException {
		Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection(proxy);
		connection.setAuthenticator(new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				// Challenges from the target server get no credentials, so the proxy login is
				// never sent there.
				if (getRequestorType() != RequestorType.PROXY) return null;
				// A null password is sent as an empty one.
				return new PasswordAuthentication(proxyUser, proxyPassword == null ? new char[0] : proxyPassword.toCharArray());
			}
		});
		connection.setRequestMethod(method);
		connection.setConnectTimeout(connectTimeout);
		connection.setReadTimeout(readTimeout);
		// The headers map must not be null; each entry becomes a request header.
		for (Map.Entry<String, String> header : headers.entrySet()) connection.setRequestProperty(header.getKey(), header.getValue());
		if (body != null) {
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body);
			}
		}
		int status = connection.getResponseCode();
		// For statuses of 400 and above, HttpURLConnection's getInputStream throws, so the error
		// stream is read instead; it may be null, giving an empty body.
		InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		if (in != null) {
			try (InputStream stream = in) {
				stream.transferTo(answer);
			}
		}
		connection.disconnect();
		return new HttpResult(status, answer.toString(StandardCharsets.UTF_8));
	}
}
