/*
 * Servlet filter that puts the JVM runtime name, a fresh random request id and, when enabled, a
 * workgroup session id from a cookie into the logging context before the chain runs, and returns
 * the id to the client in a response header.
 */
package com.vallalor.loom.common.filters;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

public class MdcIntegrationFilter implements Filter {

  private static final Logger logger = LoggerFactory.getLogger(
    MdcIntegrationFilter.class
  );
  public static final String FLOW_EDITOR_REQUEST_ID_HEADER =
    "X-Flow-Editor-Request-Id";
  private static final String WORKGROUP_SESSION_ID = "workgroup_session_id";

  private final boolean logWorkgroupSession;

  public MdcIntegrationFilter(boolean logWorkgroupSession) {
    this.logWorkgroupSession = logWorkgroupSession;
  }

  @Override
  public void init(FilterConfig config) throws ServletException {}

  @Override
  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
    throws IOException, ServletException {
    try {
      MDC.put("pid", ManagementFactory.getRuntimeMXBean().getName());

      // Use a randomly generated request id.
      String requestId = UUID.randomUUID().toString();
      MDC.put("request_id", requestId);

      // Stored under a second key as well; both are cleared below.
      MDC.put("requestId", requestId);

      if (logWorkgroupSession) {
        var workgroupSessionId = getWorkgroupSessionId(request);
        if (workgroupSessionId != null) {
          MDC.put("wgsessionid", workgroupSessionId);
        }
      }
      ((HttpServletResponse) response).setHeader(
          FLOW_EDITOR_REQUEST_ID_HEADER,
          requestId
        );

      chain.doFilter(request, response);
    } finally {
      // MDC is thread-local and servlet threads are reused, so every key is removed even on
      // exceptions; the user and site keys are not set here but are cleared in case code inside
      // the chain put them.
      MDC.remove("wgsessionid");
      MDC.remove("request_id");
      MDC.remove("requestId");
      MDC.remove("pid");
      MDC.remove("userName");
      MDC.remove("siteId");
      MDC.remove("userId");
      MDC.remove("siteLuid");
      MDC.remove("userLuid");
    }
  }

  private String getWorkgroupSessionId(ServletRequest request) {
    try {
      var wgCookie = ((HttpServletRequest) request).getCookies();
      if (wgCookie == null) {
        return null;
      }
      for (var cookie : wgCookie) {
        if (cookie.getName().equals(WORKGROUP_SESSION_ID)) {
          // Keeps the text before the first '|', e.g. 'abc|xyz' yields 'abc'; any failure, such as
          // a non-HTTP request, is logged and read as no session.
          return cookie.getValue().split("\\|")[0];
        }
      }

      return null;
    } catch (Exception e) {
      logger.error("Unable to parse wg session", e);
      return null;
    }
  }

  @Override
  public void destroy() {}
}
