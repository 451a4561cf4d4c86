/*
 * Forwards scheduler debug requests to a separate scheduler service and serves a bundled HTML
 * dashboard. getDebugState builds the target URL from the configured base path and an optional
 * encoded vendor filter. It passes the upstream status and body back as JSON, and turns any
 * exception into a 500 with a JSON error body. getLiveDashboard reads a classpath resource and
 * returns it as HTML. Both endpoints use readInputStream to turn a stream into a UTF-8 string.
 */
package com.cyralor.onerx.service.resource.v1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

import springfox.documentation.annotations.ApiIgnore;

@Path("/v1/scheduler-debug")
@Service
@ApiIgnore
public class SchedulerDebugProxyService {

	private static final Logger log = LogManager.getLogger(SchedulerDebugProxyService.class);
	private static final String DASHBOARD_RESOURCE = "/scheduler-debug/dashboard.html";

	/**
	 * Concatenated directly before the fixed API path with no separator added, so a trailing slash
	 * here produces a double slash in the URL.
	 */
	@Value("${scheduler.service.base.path}")
	private String schedulerBasePath;

	@GET
	@Path("/state")
	@Produces(javax.ws.rs.core.MediaType.APPLICATION_JSON)
	public Response getDebugState(@QueryParam("vendor_id") final String vendorId) {
		HttpURLConnection conn = null;
		try {
			String url = schedulerBasePath + "/api/1rx/v1/scheduler/debug/state" + vendorIdQuery(vendorId);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("GET");
			// Both timeouts are ten seconds; a slow upstream makes the call throw, and the catch
			// below reports it as a 500.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);

			int status = conn.getResponseCode();
			// Statuses 200 to 299 are read from the normal stream and any other from the error
			// stream, so an upstream 404 still passes its body and status through; getErrorStream
			// can return null when there is no error body.
			InputStream is = (status >= 200 && status < 300) ? conn.getInputStream() : conn.getErrorStream();
			// try-with-resources closes the chosen stream and accepts a null resource, in which
			// case readInputStream yields an empty body.
			try (InputStream stream = is) {
				String body = readInputStream(stream);
				return Response.status(status).entity(body).type(javax.ws.rs.core.MediaType.APPLICATION_JSON)
						.build();
			}
		} catch (Exception e) {
			log.error("Error proxying scheduler debug state", e);
			return Response.serverError()
					.entity("{\"error\":\"" + e.getMessage() + "\"}")
					.type(javax.ws.rs.core.MediaType.APPLICATION_JSON)
					.build();
		} finally {
			// conn stays null if the URL or openConnection fails, so disconnect runs only for a
			// connection that was actually opened.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@GET
	@Path("/live")
	@Produces(javax.ws.rs.core.MediaType.TEXT_HTML)
	public Response getLiveDashboard() {
		// The leading slash makes the lookup relative to the classpath root rather than this
		// class's package.
		try (InputStream is = getClass().getResourceAsStream(DASHBOARD_RESOURCE)) {
			// A null stream means the file is not packaged; this returns a 500 HTML page instead
			// of throwing.
			if (is == null) {
				log.error("Scheduler debug dashboard resource not found: {}", DASHBOARD_RESOURCE);
				return Response.serverError()
						.entity("<html><body>Dashboard resource not found</body></html>")
						.type(javax.ws.rs.core.MediaType.TEXT_HTML)
						.build();
			}
			return Response.ok(readInputStream(is)).type(javax.ws.rs.core.MediaType.TEXT_HTML).build();
		} catch (IOException e) {
			log.error("Error loading scheduler debug dashboard", e);
			return Response.serverError()
					.entity("<html><body>Error: " + e.getMessage() + "</body></html>")
					.type(javax.ws.rs.core.MediaType.TEXT_HTML)
					.build();
		}
	}

	private String vendorIdQuery(final String vendorId) throws UnsupportedEncodingException {
		// Null, empty or whitespace-only vendor ids add no query string, so the upstream call is
		// unfiltered.
		if (StringUtils.isBlank(vendorId)) {
			return "";
		}
		return "?vendor_id=" + URLEncoder.encode(vendorId, StandardCharsets.UTF_8.name());
	}

	private String readInputStream(final InputStream is) throws IOException {
		if (is == null) {
			return "";
		}
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		int nRead;
		byte[] data = new byte[4096];
		// Copies in 4096-byte chunks until read returns -1; the whole body is held in memory
		// before it is decoded.
		while ((nRead = is.read(data, 0, data.length)) != -1) {
			buffer.write(data, 0, nRead);
		}
		return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
	}
}
