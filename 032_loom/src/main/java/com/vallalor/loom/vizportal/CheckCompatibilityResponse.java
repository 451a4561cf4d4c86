/*
 * Jackson-mapped result of a server compatibility check, read only through its getters once built.
 * The constructor fills every field from parameters that carry JSON names. The nested enum ties
 * each status constant to a lowercase hyphenated string, which @JsonValue makes its JSON form.
 */
package com.vallalor.loom.vizportal;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class CheckCompatibilityResponse {
  public boolean getSupportsIba() {
    return supportsIba;
  }

  @JsonProperty
  private boolean supportsIba;

  @JsonProperty
  @Nullable
  private String serverDocumentVersion;

  @JsonProperty
  @Nullable
  private String minimumCompatibleVersion;

  public enum CompatabilityStatusCode {
    COMPATIBLE("compatible"),
    GENERAL_ERROR("general-error"),
    SSL_ERROR("ssl-error"),
    BAD_HOST("bad-host"),
    REST_API_DISABLED("rest-api-disabled"),
    UNSUPPORTED_VERSION("unsupported-version"),
    VERSION_INCOMPATIBLE("version-incompatible");

    @JsonValue
    @Nonnull
    public String getStatusCode() {
      // Gives the JSON form of the constant, so VERSION_INCOMPATIBLE appears as
      // version-incompatible.
      return code;
    }

    @Nonnull
    private String code;

    CompatabilityStatusCode(@Nonnull String code) {
      this.code = code;
    }
  }

  public String getServerDocumentVersion() {
    return serverDocumentVersion;
  }

  public String getMinimumCompatibleVersion() {
    return minimumCompatibleVersion;
  }

  public CompatabilityStatusCode getCheckCompatibilityStatusCode() {
    return checkCompatibilityStatusCode;
  }

  @JsonProperty
  @Nonnull
  private CompatabilityStatusCode checkCompatibilityStatusCode;

  public CheckCompatibilityResponse(
      @JsonProperty("serverDocumentVersion") @Nullable String serverDocumentVersion,
      @JsonProperty("minCompatibleVersion") @Nullable String minCompatibleVersion,
      @JsonProperty("supportsIba") boolean supportsIba,
      @JsonProperty("checkCompatibilityStatusCode") @Nonnull CompatabilityStatusCode checkCompatibilityStatusCode) {
    this.serverDocumentVersion = serverDocumentVersion;
    // Input under the key minCompatibleVersion is stored in minimumCompatibleVersion, and
    // @JsonProperty on the field writes it back out under that longer field name.
    this.minimumCompatibleVersion = minCompatibleVersion;
    this.supportsIba = supportsIba;
    this.checkCompatibilityStatusCode = checkCompatibilityStatusCode;
  }

}
