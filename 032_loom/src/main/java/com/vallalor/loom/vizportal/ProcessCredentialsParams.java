/*
 * Carries the hosts, session id and tokens of one credentials-processing request as an immutable
 * Lombok value. Each with-method copies all fields through toBuilder, replaces one and builds a
 * new object, leaving the receiver unchanged, so callers must keep the returned instance.
 */
package com.vallalor.loom.vizportal;

import com.vallalor.maestro.vizportal.webClientApi.entities.SessionInfoResult;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

/**
 * Used to store data associated with a request to process credentials.
 */
@Value
@Builder(toBuilder = true)
public class ProcessCredentialsParams {
  @NonNull String serverInternalHost;
  @NonNull String serverExternalHost;
  @NonNull String workgroupSessionId;
  String refreshToken;
  @NonNull String xsrfToken;
  String vizportalDocumentVersion;
  /**
   * Builder defaults apply only when unset: token manager off, auth-info update on.
   */
  @Builder.Default boolean isTokenManagerEnabled = false;
  SessionInfoResult sessionInfoResult;
  @Builder.Default boolean shouldUpdateVizportalAuthInfo = true;

  public ProcessCredentialsParams withSessionInfoResult(
      final SessionInfoResult newSessionInfoResult) {
    return toBuilder().sessionInfoResult(newSessionInfoResult).build();
  }

  public ProcessCredentialsParams withVizportalDocumentVersion(
      final String newVizportalDocumentVersion) {
    return toBuilder().vizportalDocumentVersion(newVizportalDocumentVersion).build();
  }

  public ProcessCredentialsParams withTokenManagerEnabled(final boolean tokenManagerEnabled) {
    return toBuilder().isTokenManagerEnabled(tokenManagerEnabled).build();
  }

  public ProcessCredentialsParams withRefreshToken(final String newRefreshToken) {
    return toBuilder().refreshToken(newRefreshToken).build();
  }

  public ProcessCredentialsParams withShouldUpdateVizportalAuthInfo(
      final boolean shouldUpdateVizportalAuthInfo) {
    return toBuilder().shouldUpdateVizportalAuthInfo(shouldUpdateVizportalAuthInfo).build();
  }
}
