/*
 * Contract for obtaining a SessionInfoResponse, optionally using the browser locale and
 * authentication info; the desktop and mock implementations shown ignore both arguments.
 */
package com.vallalor.loom.rest.api.configuration;

import com.vallalor.loom.common.authentication.AuthenticationInfo;
import com.vallalor.loom.vizportal.webClientApi.entities.SessionInfoResponse;

import java.util.Locale;

public interface SessionInfoProvider {
    SessionInfoResponse getSessionInfoResponse();
    SessionInfoResponse getSessionInfoResponse(Locale browserRequestLocale);
    SessionInfoResponse getSessionInfoResponse(AuthenticationInfo info, Locale browserRequestLocale);
}
