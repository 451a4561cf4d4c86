package com.vallalor.loom.rest.vizportal;

/**
 * Request to exchange the credentials of a PrepApp session for authentication credentials for the specified server.
 */
public class AuthenticateAndSetCredentialsForBuilderRequest {

  private String serverHostUrl;
  /**
   * Defaults to false, so a request that never sets it counts as non-licensing. The boxed setter
   * can still store null.
   */
  private Boolean isLicensingRequest = false;

  public String getServerHostUrl() {
    return this.serverHostUrl;
  }

  public void setServerHostUrl(String serverHostUrl) {
    this.serverHostUrl = serverHostUrl;
  }

  public Boolean getIsLicensingRequest() {
    return this.isLicensingRequest;
  }

  public void setIsLicensingRequest(Boolean isLicensingRequest) {
    this.isLicensingRequest = isLicensingRequest;
  }
}
