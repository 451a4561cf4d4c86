/*
 * Mutable request bean carrying a server URL together with a session id, an XSRF token and a
 * refresh token; each starts null and has a plain getter and setter, so any subset may be left
 * unset.
 */
package com.vallalor.loom.rest.vizportal;

/**
 * Request to insert the provided credentials into the existing authentication for the specified
 * server.
 */
public class SetCredentialsRequest {
  private String serverHostUrl;
  private String workgroupSessionId;
  private String xsrfToken;
  /**
   * The adaptor factory in this package passes a session id and XSRF token to the adaptor, but no
   * refresh token.
   */
  private String refreshToken;

  public String getServerHostUrl() {
    return this.serverHostUrl;
  }

  public void setServerHostUrl(String serverHostUrl) {
    this.serverHostUrl = serverHostUrl;
  }

  public String getWorkgroupSessionId() {
    return this.workgroupSessionId;
  }

  public void setWorkgroupSessionId(String workgroupSessionId) {
    this.workgroupSessionId = workgroupSessionId;
  }

  public String getXsrfToken() {
    return this.xsrfToken;
  }

  public void setXsrfToken(String xsrfToken) {
    this.xsrfToken = xsrfToken;
  }

  public String getRefreshToken() {
    return this.refreshToken;
  }

  public void setRefreshToken(String refreshToken) {
    this.refreshToken = refreshToken;
  }
}
