/*
 * Fetches the current session info through a newly created adaptor and wraps it in a
 * SessionInfoResponse. The locale and authentication overloads ignore their arguments and delegate
 * to the no-argument form.
 */
package com.vallalor.loom.rest.api.configuration;

import com.vallalor.loom.common.authentication.AuthenticationInfo;
import com.vallalor.loom.vizportal.VizportalAdaptorFactory;
import com.vallalor.loom.vizportal.exceptions.VizportalApiException;
import com.vallalor.loom.vizportal.webClientApi.entities.SessionInfoResponse;
import com.vallalor.maestro.vizportal.webClientApi.entities.SessionInfoResult;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DesktopSessionInfoProvider implements SessionInfoProvider {
    private final Logger logger = LoggerFactory.getLogger(DesktopSessionInfoProvider.class);
    private final VizportalAdaptorFactory adaptorFactory;

    public DesktopSessionInfoProvider(VizportalAdaptorFactory adaptorFactory) {
        this.adaptorFactory = adaptorFactory;
    }

    @Override
    public SessionInfoResponse getSessionInfoResponse() {
        // A VizportalApiException is rethrown wrapped in a RuntimeException. The sibling catch
        // does not catch that rethrow, so only other runtime failures are logged at info level and
        // turned into a null result.
        try {
            // A new adaptor is created on every call, so nothing is cached between calls.
            SessionInfoResult result = adaptorFactory.create().getSessionInfo();
            SessionInfoResponse response = new SessionInfoResponse();
            response.setSessionInfo(result);

            return response;
        } catch (VizportalApiException e) {
            throw new RuntimeException(e);
        } catch (RuntimeException ex) {
            logger.info("Error when fetching session info", ex);
        }

        return null;
    }

    @Override
    public SessionInfoResponse getSessionInfoResponse(Locale browserRequestLocale) {
        return getSessionInfoResponse();
    }

    @Override
    public SessionInfoResponse getSessionInfoResponse(AuthenticationInfo info, Locale browserRequestLocale) {
        return getSessionInfoResponse();
    }
}
