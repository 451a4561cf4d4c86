/*
 * Holds the identity of a server session: internal and external hosts, site name, id and URL name,
 * user name, id and role, document version, a flag for data-role server availability, and the
 * session, XSRF, access and refresh token values. Every field is final and is set only from a
 * Builder, whose setters each store one value and return the builder for chaining. build copies
 * the builder's current values, so changing the builder afterwards does not alter instances
 * already built. equals and hashCode cover all fourteen fields, so two instances match only when
 * every value, tokens included, is equal.
 */
package com.vallalor.maestro.vizportal;

import java.util.Objects;

/**
 * What a server session is known by: the server hosts, the site, the user and the session and
 * token values sent with each server request. Immutable; made with {@link Builder}.
 */
public final class VizportalAuthInfo {
  private final String internalServerHost;
  private final String externalServerHost;
  private final String xsrfToken;
  private final String siteName;
  private final String workgroupSessionId;
  private final String siteLuid;
  private final String siteUrlName;
  private final String userName;
  private final String userId;
  private final String role;
  private final String vizportalDocumentVersion;
  /**
   * A boxed Boolean, so null (never set) differs from false, and equals treats the two as
   * different.
   */
  private final Boolean isDataRoleServerAvailable;
  private final String accessToken;
  private final String refreshToken;

  /**
   * Private, so instances come only from Builder.build; any builder field left unset stays null
   * here.
   */
  private VizportalAuthInfo(Builder b) {
    this.internalServerHost = b.internalServerHost;
    this.externalServerHost = b.externalServerHost;
    this.xsrfToken = b.xsrfToken;
    this.siteName = b.siteName;
    this.workgroupSessionId = b.workgroupSessionId;
    this.siteLuid = b.siteLuid;
    this.siteUrlName = b.siteUrlName;
    this.userName = b.userName;
    this.userId = b.userId;
    this.role = b.role;
    this.vizportalDocumentVersion = b.vizportalDocumentVersion;
    this.isDataRoleServerAvailable = b.isDataRoleServerAvailable;
    this.accessToken = b.accessToken;
    this.refreshToken = b.refreshToken;
  }

  public String getInternalServerHost() {
    return internalServerHost;
  }

  public String getExternalServerHost() {
    return externalServerHost;
  }

  public String getXsrfToken() {
    return xsrfToken;
  }

  public String getSiteName() {
    return siteName;
  }

  public String getWorkgroupSessionId() {
    return workgroupSessionId;
  }

  public String getSiteLuid() {
    return siteLuid;
  }

  public String getSiteUrlName() {
    return siteUrlName;
  }

  public String getUserName() {
    return userName;
  }

  public String getUserId() {
    return userId;
  }

  public String getRole() {
    return role;
  }

  public String getVizportalDocumentVersion() {
    return vizportalDocumentVersion;
  }

  public Boolean getIsDataRoleServerAvailable() {
    return isDataRoleServerAvailable;
  }

  public String getAccessToken() {
    return accessToken;
  }

  public String getRefreshToken() {
    return refreshToken;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // instanceof also rejects null, and because the class is final no subclass instance can pass
    // this check.
    if (!(o instanceof VizportalAuthInfo)) return false;
    VizportalAuthInfo that = (VizportalAuthInfo) o;
    // Objects.equals counts two nulls as equal, so fields that neither instance set do not make
    // them differ.
    return Objects.equals(internalServerHost, that.internalServerHost)
        && Objects.equals(externalServerHost, that.externalServerHost)
        && Objects.equals(xsrfToken, that.xsrfToken)
        && Objects.equals(siteName, that.siteName)
        && Objects.equals(workgroupSessionId, that.workgroupSessionId)
        && Objects.equals(siteLuid, that.siteLuid)
        && Objects.equals(siteUrlName, that.siteUrlName)
        && Objects.equals(userName, that.userName)
        && Objects.equals(userId, that.userId)
        && Objects.equals(role, that.role)
        && Objects.equals(vizportalDocumentVersion, that.vizportalDocumentVersion)
        && Objects.equals(isDataRoleServerAvailable, that.isDataRoleServerAvailable)
        && Objects.equals(accessToken, that.accessToken)
        && Objects.equals(refreshToken, that.refreshToken);
  }

  @Override
  public int hashCode() {
    // Hashes the same fields that equals compares, which keeps equal instances at equal hashes;
    // null fields are allowed.
    return Objects.hash(internalServerHost, externalServerHost, xsrfToken, siteName, workgroupSessionId, siteLuid, siteUrlName, userName, userId, role, vizportalDocumentVersion, isDataRoleServerAvailable, accessToken, refreshToken);
  }

  /**
   * Mutable and unsynchronized. One builder can produce several instances, each taking the values
   * present when build is called.
   */
  public static final class Builder {
    private String internalServerHost;
    private String externalServerHost;
    private String xsrfToken;
    private String siteName;
    private String workgroupSessionId;
    private String siteLuid;
    private String siteUrlName;
    private String userName;
    private String userId;
    private String role;
    private String vizportalDocumentVersion;
    private Boolean isDataRoleServerAvailable;
    private String accessToken;
    private String refreshToken;

    public Builder setInternalServerHost(String internalServerHost) {
      this.internalServerHost = internalServerHost;
      return this;
    }

    public Builder setExternalServerHost(String externalServerHost) {
      this.externalServerHost = externalServerHost;
      return this;
    }

    public Builder setXsrfToken(String xsrfToken) {
      this.xsrfToken = xsrfToken;
      return this;
    }

    public Builder setSiteName(String siteName) {
      this.siteName = siteName;
      return this;
    }

    public Builder setWorkgroupSessionId(String workgroupSessionId) {
      this.workgroupSessionId = workgroupSessionId;
      return this;
    }

    public Builder setSiteLuid(String siteLuid) {
      this.siteLuid = siteLuid;
      return this;
    }

    public Builder setSiteUrlName(String siteUrlName) {
      this.siteUrlName = siteUrlName;
      return this;
    }

    public Builder setUserName(String userName) {
      this.userName = userName;
      return this;
    }

    public Builder setUserId(String userId) {
      this.userId = userId;
      return this;
    }

    public Builder setRole(String role) {
      this.role = role;
      return this;
    }

    public Builder setVizportalDocumentVersion(String vizportalDocumentVersion) {
      this.vizportalDocumentVersion = vizportalDocumentVersion;
      return this;
    }

    public Builder setIsDataRoleServerAvailable(Boolean isDataRoleServerAvailable) {
      this.isDataRoleServerAvailable = isDataRoleServerAvailable;
      return this;
    }

    public Builder setAccessToken(String accessToken) {
      this.accessToken = accessToken;
      return this;
    }

    public Builder setRefreshToken(String refreshToken) {
      this.refreshToken = refreshToken;
      return this;
    }

    /**
     * Each call creates a new instance. Nothing is validated, so any or all fields may be null.
     */
    public VizportalAuthInfo build() {
      return new VizportalAuthInfo(this);
    }
  }
}
