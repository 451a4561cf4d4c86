package com.vallalor.loom.rest.corsproxy;

import com.vallalor.loom.common.helpers.HttpErrorHelpers;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.RequestDispatcher;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements a CORS proxy for API calls to external servers.  Supports only GET requests.
 */
public class CORSProxyFilter implements Filter {

  // CORS proxy servlet configuration parameters.
  public static final String TARGET_URL_KEY = "proxy.targetUrl";
  /**
   * Request attribute that passes the comma-joined header names on to the servlet.
   */
  public static final String HEADER_NAMES_KEY = "proxy.headers";
  /**
   * This is the delimiter itself, not a key; the servlet splits on it, so a header name must not
   * contain a comma.
   */
  public static final String HEADER_NAME_DELIMITER_KEY = ",";

  // URL for targetting a CORS proxy: <LoomUrl>/-/<headerName>/<headerName>/-/get/<targetUrl>
  private static final String URL_HEAD = "/-/";
  /**
   * Example: ".../-/Auth/X-Id/-/get/<target>" forwards headers Auth and X-Id and calls everything
   * after "/-/get/".
   */
  private static final String URL_TAIL = "/-/get/";
  private static final String URL_SEPARATOR = "/";

  // Servlet to return the response of a valid proxied http GET request.
  private static final String SERVLET_PATH = "/CORSProxyServlet";

  /**
   * Lower bound on an allowed prefix's length, checked at construction by hasValidState.
   */
  private static final int MINIMUM_TARGET_DOMAIN_LENGTH = 13;
  private static final String[] ALLOWED_TARGET_DOMAINS = {
    "https://api.box.com/2.0/",
  };

  private boolean isEnabled;

  private String proxyHeaderPrefix;

  /**
   * Initialize the proxy filter.  The filter's isEnabled flag disables all proxy requests by
   * returning a 404.  The proxy header prefix is prepended to the header names given in the CORS
   * proxy request URL to find the request headers whose values are forwarded in the targetted
   * http GET call.
   *
   * @param isEnabled A flag to quickly enable/disable proxy requests.
   * @param proxyHeaderPrefix A string value.
   */
  public CORSProxyFilter(boolean isEnabled, String proxyHeaderPrefix) {
    this.isEnabled = isEnabled;
    this.proxyHeaderPrefix = proxyHeaderPrefix;
    // A bad configuration fails at construction instead of at the first request.
    if (!this.hasValidState()) {
      throw new IllegalStateException("CORSProxyFilter initialized with invalid state");
    }
  }

  @Override
  public void doFilter(
      ServletRequest request,
      ServletResponse response,
      FilterChain chain
  ) throws IOException, ServletException {
    // Cast outside the try so the catch block can still send an error.
    HttpServletResponse httpResponse = (HttpServletResponse) response;

    try {
      HttpServletRequest httpRequest = (HttpServletRequest) request;

      // Tracks whether an error was already written, so no second response is sent.
      boolean wasErrorResponseSent = false;

      // Return a 404 when the proxy is disabled.
      if (!this.isEnabled()) {
        HttpErrorHelpers.sendJsonError(httpResponse, HttpServletResponse.SC_NOT_FOUND);
        wasErrorResponseSent = true;
      }

      // Send a 400 error if target URL is null or not an allowed domain.
      if (!wasErrorResponseSent) {
        // The query string is included, so the target keeps its own parameters.
        String completeUrl = this.getCompleteUrl(httpRequest);
        // Null when there is no "/-/get/" marker; an empty string when nothing follows it, which
        // then fails the domain check.
        String targetUrl = this.getTargetUrl(completeUrl);
        if (targetUrl == null || !isAllowedTargetDomain(targetUrl)) {
          HttpErrorHelpers.sendJsonError(
              httpResponse,
              HttpServletResponse.SC_BAD_REQUEST,
              HttpErrorHelpers.asJsonString("Invalid target URL or domain not allowed.")
          );

        } else {
          // A valid target URL has been found, forward the request to the CORS proxy servlet.
          request.setAttribute(TARGET_URL_KEY, targetUrl);

          // No header section, or a malformed one, gives an empty list, and no headers are
          // forwarded.
          String[] headerNames = getHeaderNames(getUrlSegments(completeUrl));
          String joinedHeaderNames = String.join(HEADER_NAME_DELIMITER_KEY, headerNames);
          request.setAttribute(HEADER_NAMES_KEY, joinedHeaderNames);

          // Header values must be in the attributes before the forward, because the servlet reads
          // them from there.
          this.copyHeadersToAttributes(httpRequest, headerNames);

          // Pass request and response to the servlet to invoke the desired call
          RequestDispatcher dispatcher = request.getRequestDispatcher(SERVLET_PATH);
          // A forward rather than a redirect, so the servlet sees the attributes set on this
          // request.
          dispatcher.forward(request, response);
        }
      }
    } catch (Exception e) {
      // Any failure becomes a 500 whose JSON body is the exception message.
      HttpErrorHelpers.sendJsonError(
          httpResponse,
          HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
          HttpErrorHelpers.asJsonString(e.getMessage())
      );
    }
  }

  @Override
  public void init(FilterConfig filterConfig) throws ServletException { }

  @Override
  public void destroy() { }

  /**
   * Returns true if the CORS proxy is enabled.
   *
   * @return true if the CORS proxy is enabled.
   */
  private boolean isEnabled() {
    return this.isEnabled;
  }

  /**
   * Returns true if the allow target domains are valid prefixes and the CORS proxy header prefix is
   * defined.
   *
   * @return true if the CORS proxy has valid configuration values.
   */
  private boolean hasValidState() {
    // Stops at the first prefix that breaks a rule.
    boolean success = true;
    for (String targetDomain : ALLOWED_TARGET_DOMAINS) {
      success = success
          && targetDomain.startsWith("https://")
          && targetDomain.endsWith("/")
          && (targetDomain.length() >= MINIMUM_TARGET_DOMAIN_LENGTH);
      if (!success) {
        break;
      }
    }

    if (success) {
      // The prefix must be non-empty, so only headers carrying it can supply forwarded values.
      success = StringUtils.isNotEmpty(this.proxyHeaderPrefix);
    }
    return success;
  }

  /**
   * Extracts the URL with any query parameters.
   *
   * @param httpRequest The servlet request.
   * @return The complete URL with any query parameters.
   */
  private String getCompleteUrl(HttpServletRequest httpRequest) {
    // getRequestURL returns a new buffer, so appending to it does not alter the request.
    StringBuffer requestURL = httpRequest.getRequestURL();
    if (httpRequest.getQueryString() != null) {
      requestURL.append("?").append(httpRequest.getQueryString());
    }
    return requestURL.toString();
  }

  /**
   * Returns the target URL from a Loom CORS proxy request.
   *
   * @param completeUrl The CORS proxy request URL
   * @return the target URL given by a CORS proxy request.
   */
  private String getTargetUrl(String completeUrl) {
    String targetUrl = null;
    // The last occurrence is used, so a target that itself contains "/-/get/" is cut at its final
    // occurrence.
    int urlTailIndex = completeUrl.lastIndexOf(URL_TAIL);
    if (urlTailIndex != -1) {
      targetUrl = completeUrl.substring(
          urlTailIndex + URL_TAIL.length(),
          completeUrl.length()
      );
    }
    return targetUrl;
  }

  /**
   * Returns true if the target URL starts with one of the allowed target domains.
   *
   * @param targetUrl The target URL of the CORS proxy request.
   * @return true if the target URL is in an allowed domain.
   */
  private boolean isAllowedTargetDomain(String targetUrl) {
    boolean success = false;
    for (String targetDomain : ALLOWED_TARGET_DOMAINS) {
      // Plain prefix match, case-sensitive.
      success = targetUrl.startsWith(targetDomain);
      if (success) {
        break;
      }
    }
    return success;
  }

  /**
   * Returns all the URL segments in between the CORS proxy servlet and target URL.
   *
   * @param completeUrl The CORS proxy request URL.
   * @return all the URL segments in between the CORS proxy servlet and target URL.
   */
  private static String[] getUrlSegments(String completeUrl) {
    int tailIndex = completeUrl.lastIndexOf(URL_TAIL);
    String[] segments = new String[0];

    // Both markers must be present with the head before the tail. With no header section, the
    // first "/-/" is the start of "/-/get/" itself, so headIndex equals tailIndex and nothing is
    // returned.
    if (0 < tailIndex) {
      int headIndex = completeUrl.indexOf(URL_HEAD);
      if (0 < headIndex && headIndex < tailIndex) {
        String segmentString = completeUrl.substring(headIndex + URL_HEAD.length(), tailIndex);
        // A limit of 0 drops trailing empty segments but keeps inner ones, so "a//b" yields an
        // empty name.
        segments = segmentString.split(URL_SEPARATOR, 0);
      }
    }

    return segments;
  }

  /**
   * Returns a copy of the URL segments as header names.
   *
   * @param urlSegments the URL segments to extract header names from.
   * @return a copy of the URL segments.
   */
  private static String[] getHeaderNames(String[] urlSegments) {
    // Copies the segments unchanged; names are neither trimmed nor validated here.
    int segmentCount = urlSegments.length;
    ArrayList<String> returnHeaders = new ArrayList<>(segmentCount);
    for (int i = 0; i < segmentCount; i++) {
      returnHeaders.add(urlSegments[i]);
    }
    return returnHeaders.toArray(new String[returnHeaders.size()]);
  }

  /**
   * Copies the prefixed request headers into request attributes for the CORS proxy servlet.
   * Multiple values of a header are comma separated in the attribute.
   *
   * @param request The loom request containing any proxy parameters.
   * @param headerNames The CORS proxy header names.
   */
  private void copyHeadersToAttributes(HttpServletRequest request, String[] headerNames) {
    int headerCount = headerNames.length;
    for (int i = 0; i < headerCount; i++) {
      String headerName = headerNames[i];
      // Example: with prefix "X-Proxy-", segment "Authorization" reads header
      // "X-Proxy-Authorization" and stores its value under attribute "Authorization".
      Enumeration<String> headers = request.getHeaders(this.proxyHeaderPrefix + headerName);

      // Skip CORS proxy configuration headers.
      if (!TARGET_URL_KEY.equals(headerName) && !HEADER_NAMES_KEY.equals(headerName)) {

        // Fold all values of the header into one comma separated value.
        StringBuilder foldedCommaSeparatedValue = new StringBuilder();
        // A header missing from the request still yields an empty-string attribute, not null.
        while (headers.hasMoreElements()) {
          foldedCommaSeparatedValue.append((headers.nextElement()));
          if (headers.hasMoreElements()) {
            foldedCommaSeparatedValue.append(HEADER_NAME_DELIMITER_KEY);
          }
        }

        // Don't overwrite if a value already exists.
        if (request.getAttribute(headerName) == null) {
          request.setAttribute(headerName, foldedCommaSeparatedValue.toString());
        }
      }
    }
  }

}
