/*
 * Validation policy that checks the access token with the server at most once per stored auth info
 * and then trusts the cached status. The status set through setVizportalAuthInfo drives the
 * decision: AUTHENTICATED returns immediately, UNKNOWN triggers one validation, and
 * UNAUTHENTICATED fails without contacting the server.
 */
package com.vallalor.loom.vizportal.auth;

import com.vallalor.loom.vizportal.exceptions.VizportalAuthenticationException;
import com.vallalor.maestro.vizportal.VizportalAuthInfo;
import com.vallalor.maestro.vizportal.webClientApi.util.VizportalWebClientApiClient;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import javax.naming.AuthenticationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LazyVizportalAuthInfoManager extends VizportalAuthInfoManager {

    private static final Logger s_logger = LoggerFactory.getLogger(VizportalAuthInfoManager.class);

    protected LazyVizportalAuthInfoManager(VizportalWebClientApiClient vizportalWebClientApiClient) {
        super(vizportalWebClientApiClient);
    }

    @Override
    public VizportalAuthInfo getValidatedVizportalAuthInfo() throws VizportalAuthenticationException {

        // Missing auth info is rejected before the status is consulted, so a stored AUTHENTICATED
        // status paired with null info cannot return null.
        if (!hasVizportalAuthInfo()) {
            throwVizportalAuthenticationException(
                s_errorMsgNotSignedIn,
                new ServerStatusInfo(
                    new TableauErrorCode(-1650799947),
                    TableauErrorSource.Client,
                    TableauStatusCode.UNAUTHENTICATED)
                );
        }

        switch(m_status) {

            case AUTHENTICATED:
                return m_vizportalAuthInfo;
            case UNKNOWN:
                // The status is set to UNAUTHENTICATED before validating, so if
                // validateAccessToken throws, later calls fail fast instead of retrying the
                // server. Only a successful check reaches the AUTHENTICATED assignment.
                m_status = AuthenticationStatus.UNAUTHENTICATED;
                validateAccessToken();
                m_status = AuthenticationStatus.AUTHENTICATED;
                return m_vizportalAuthInfo;
            // Reached after a failed validation, or when the caller stored info with this status.
            // The helper always throws, so control never falls through to default.
            case UNAUTHENTICATED:
                throwVizportalAuthenticationException(
                    s_errorMsgTokenExpired,
                    new ServerStatusInfo(
                        new TableauErrorCode(1033124981),
                        TableauErrorSource.Client,
                        TableauStatusCode.UNAUTHENTICATED)
                );
            default:
                break;
        }

        // We should never get here!
        throwVizportalAuthenticationException(
            s_errorMsgGeneric,
            new ServerStatusInfo(
                new TableauErrorCode(-974912312),
                TableauErrorSource.Client,
                TableauStatusCode.INTERNAL)
        );

        // Never will get here because the above throw should have been thrown.
        return null;

    }

    /**
     * Logs the prefixed message with the status info and always throws, wrapping a naming
     * AuthenticationException so the cause carries the full text.
     */
    private void throwVizportalAuthenticationException(String message, ServerStatusInfo serverStatusInfo)
        throws VizportalAuthenticationException {
        String errorMsg = "Exception hit when getting authentication information: " + message;
        s_logger.error("{} ({})", errorMsg, serverStatusInfo);
        throw new VizportalAuthenticationException(
            serverStatusInfo,
            new AuthenticationException(errorMsg)
        );
    }
}
