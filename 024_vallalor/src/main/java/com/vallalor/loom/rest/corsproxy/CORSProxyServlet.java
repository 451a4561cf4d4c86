package com.vallalor.loom.rest.corsproxy;

import com.vallalor.loom.common.helpers.HttpErrorHelpers;
import com.vallalor.maestro.common.HttpClientUtils;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.Invocation;
import jakarta.ws.rs.client.WebTarget;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.Response;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;
import org.glassfish.jersey.client.ClientProperties;

/**
 * Implements a CORS proxy for API calls to external servers.  Supports only GET requests.
 */
public class CORSProxyServlet extends HttpServlet {

  /**
   * One helper per servlet instance, shared by all requests.
   */
  private HttpClientUtils httpClientUtils = new HttpClientUtils();

  @Override
  protected void doGet(final HttpServletRequest request, final HttpServletResponse response)
      throws IOException {
    try {
      // Only CORSProxyFilter sets this, after its domain check; a request that arrives without it
      // gets a 400.
      String targetUrl = this.getAttributeDefaultNull(request, CORSProxyFilter.TARGET_URL_KEY);
      if (targetUrl != null) {

        // Webtarget cannot be created without the target url
        Client client = this.httpClientUtils.getClient(false);
        // Redirects from the target are followed, and only the final response is relayed.
        WebTarget webTarget = client.target(targetUrl).property(
            ClientProperties.FOLLOW_REDIRECTS, true);

        // Request builder cannot be created without webtarget
        Invocation.Builder requestBuilder = webTarget.request();

        String joinedHeadersToCopy = getAttributeDefaultNull(
            request,
            CORSProxyFilter.HEADER_NAMES_KEY
        );

        if (joinedHeadersToCopy != null) {
          // A limit of 0 drops trailing empty names. An empty attribute still yields one empty
          // name, which has no attribute and is skipped.
          String[] headersToCopy = joinedHeadersToCopy.split(
              CORSProxyFilter.HEADER_NAME_DELIMITER_KEY,
              0
          );
          if (headersToCopy.length > 0) {
            // Copy headers to proxy request builder
            this.setHeadersFromAttributes(request, headersToCopy, requestBuilder);
          }
        }

        // try-with-resources closes the target response once it has been relayed.
        try (Response targetResponse = requestBuilder.get(Response.class);) {
          int status = targetResponse.getStatus();
          // Status and content type are set before any body is written, because writing the body
          // commits the response.
          response.setStatus(status);

          String contentType = targetResponse.getHeaderString(HttpHeaders.CONTENT_TYPE);
          if (contentType != null) {
            response.setContentType(contentType);
          }

          Object responseEntity = targetResponse.getEntity();
          if (responseEntity != null) {
            // The entity is cast to InputStream; any other type throws and ends up as a 500.
            try (InputStream in = (InputStream) responseEntity;
                OutputStream out = response.getOutputStream();) {
              IOUtils.copy(in, out);
            }
          }
        }
      } else {
        HttpErrorHelpers.sendJsonError(
            response,
            HttpServletResponse.SC_BAD_REQUEST,
            HttpErrorHelpers.asJsonString("Target URL must be set.")
        );
      }
    } catch (Exception e) {
      HttpErrorHelpers.sendJsonError(
          response,
          HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
          HttpErrorHelpers.asJsonString(e.getMessage())
      );
    }
  }

  /**
   * An attribute will be null if not set.  Return a null String in that case, otherwise cast the
   * Object to a String.  Throw a ClassCastException if not a String.
   *
   * @param request Servlet request.
   * @param attributeName Name of desired attribute.
   * @return Attribute value or null.
   */
  private String getAttributeDefaultNull(
      HttpServletRequest request,
      String attributeName
  ) {
    String attributeValue = null;
    Object value = request.getAttribute(attributeName);
    if (value != null) {
      // Throw ClassCastException if the Object value is not a String.
      attributeValue = (String) value;
    }
    return attributeValue;
  }

  /**
   * Sets the headers on the outbound request from the request attributes.  Headers without a
   * value are skipped.
   *
   * @param loomRequest The CORS proxy request to pull header values from.
   * @param headersToCopy The headers to copy to the outbound target invocation builder.
   * @param targetRequest the target request that is built for HTTP get.
   */
  private void setHeadersFromAttributes(
      HttpServletRequest loomRequest,
      String[] headersToCopy,
      Invocation.Builder targetRequest
  ) {
    int headerCount = headersToCopy.length;
    for (int i = 0; i < headerCount; i++) {
      String headerName = headersToCopy[i];
      Object headerValue = loomRequest.getAttribute(headerName);
      if (headerValue != null) {
        // Values are the comma-folded strings built by the filter, so a multi-valued header goes
        // out as one header.
        targetRequest.header(headerName, headerValue);
      }
    }
  }

}
