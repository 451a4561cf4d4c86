/*
 * Holds the signed-in server's auth info and its authentication status, and defines how a
 * validated copy is obtained; subclasses pick when validation happens. Callers store auth info
 * through setVizportalAuthInfo, then ask getValidatedVizportalAuthInfo, which may call
 * validateAccessToken to query session status through the web client. The createInstance factory
 * chooses the lazy or eager policy. The auth info and status fields are shared state that the
 * subclasses read and update.
 */
package com.vallalor.loom.vizportal.auth;

import com.vallalor.loom.vizportal.exceptions.VizportalAuthenticationException;
import com.vallalor.maestro.vizportal.VizportalAuthInfo;
import com.vallalor.maestro.vizportal.webClientApi.util.VizportalWebClientApiClient;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import jakarta.ws.rs.core.Response;

import javax.naming.AuthenticationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class VizportalAuthInfoManager {

    private static final Logger s_logger = LoggerFactory.getLogger(VizportalAuthInfoManager.class);

    /**
     * Shared message texts; the prefix is prepended to the failure text in validateAccessToken's
     * log line.
     */
    protected static final String s_errorMsgPrefix = "Exception hit when getting authentication information: ";
    protected static final String s_errorMsgNotSignedIn = "Currently not signed in to any Tableau server";
    protected static final String s_errorMsgTokenExpired = "Vizportal access token has expired.";
    protected static final String s_errorMsgGeneric = "Unable to get vizportal auth information.";

    private final VizportalWebClientApiClient m_vizportalWebClientApiClient;
    protected VizportalAuthInfo m_vizportalAuthInfo;
    /**
     * Starts as UNAUTHENTICATED; UNKNOWN means stored info that has not yet been checked, which
     * the lazy policy reads.
     */
    protected AuthenticationStatus m_status;

    public enum AuthenticationStatus { UNKNOWN, AUTHENTICATED, UNAUTHENTICATED }

    /**
     * A new manager has no auth info and stays UNAUTHENTICATED until info is stored.
     */
    protected VizportalAuthInfoManager(VizportalWebClientApiClient vizportalWebClientApiClient) {
        m_vizportalWebClientApiClient = vizportalWebClientApiClient;
        m_vizportalAuthInfo = null;
        m_status = AuthenticationStatus.UNAUTHENTICATED;
    }

    public void setVizportalAuthInfo(final VizportalAuthInfo vizportalAuthInfo, AuthenticationStatus status) {
        m_vizportalAuthInfo = vizportalAuthInfo;
        m_status = status;
    }

    /**
     * Derives the status from the info: null yields UNAUTHENTICATED, anything else UNKNOWN. The
     * lazy policy then validates new info once on next use, while the eager policy validates
     * regardless.
     */
    public void setVizportalAuthInfo(final VizportalAuthInfo vizportalAuthInfo) {
        setVizportalAuthInfo(vizportalAuthInfo,(vizportalAuthInfo == null) ?
                             AuthenticationStatus.UNAUTHENTICATED : AuthenticationStatus.UNKNOWN);
    }

    public VizportalAuthInfo getVizportalAuthInfo() {
        return m_vizportalAuthInfo;
    }

    public boolean hasVizportalAuthInfo() {
        return m_vizportalAuthInfo != null;
    }

    /**
     * Returns a validated instance of VizportalAuthInfo.
     *
     * @return VizportalAuthInfo
     * @throws VizportalAuthenticationException
     */
    public abstract VizportalAuthInfo getValidatedVizportalAuthInfo() throws VizportalAuthenticationException;

    /**
     * Validates the vizportal access token through a getSessionInfoStatus call.
     *
     * @throws VizportalAuthenticationException
     */
    protected void validateAccessToken() throws VizportalAuthenticationException {

        // Fails without a server call when no auth info is stored.
        if (!hasVizportalAuthInfo()) {
            throw new VizportalAuthenticationException(
                new ServerStatusInfo(
                    new TableauErrorCode(-710301959),
                    TableauErrorSource.Client,
                    TableauStatusCode.UNAUTHENTICATED),
                new AuthenticationException(s_errorMsgNotSignedIn)
            );
        }

        s_logger.info("Getting authentication information stored for the signed-in Tableau server.");

        try {

            // API call that we'll use to validate our access token.
            int statusCode = m_vizportalWebClientApiClient.getSessionInfoStatus(m_vizportalAuthInfo);

            // Only a 401 answer counts as an expired token; any other status code, such as 200 or
            // 500, lets validation pass.
            if (statusCode == Response.Status.UNAUTHORIZED.getStatusCode()) {
                String errorMsg = s_errorMsgTokenExpired;
                s_logger.error(s_errorMsgTokenExpired);
                throw new AuthenticationException(s_errorMsgTokenExpired);
            }

        } catch (AuthenticationException e) {

            // Converts the expiry into a client-side UNAUTHENTICATED status and rethrows it as the
            // checked authentication exception, with the original as its cause.
            ServerStatusInfo serverStatusInfo = new ServerStatusInfo(
                new TableauErrorCode(-1923561732),
                TableauErrorSource.Client,
                TableauStatusCode.UNAUTHENTICATED
            );

            s_logger.error("{}{} ({})", s_errorMsgPrefix, e.getMessage(), serverStatusInfo);
            throw new VizportalAuthenticationException(serverStatusInfo, e);
        }
    }

    /**
     * @return Instance of a VizportalAuthInfoManager.  The type, either Lazy or Eager, is
     * based on the passed in parameter useLazyTokenValidation.
     * @param vizportalWebClientApiClient
     * @param useLazyTokenValidation
     */
    public static VizportalAuthInfoManager createInstance(
        VizportalWebClientApiClient vizportalWebClientApiClient,
        boolean useLazyTokenValidation) {

        // True gives the lazy policy and false the eager one. The constructors are protected, so
        // code outside this package and its subclasses must go through here.
        if (useLazyTokenValidation) {
            return new LazyVizportalAuthInfoManager(vizportalWebClientApiClient);
        } else {
            return new EagerVizportalAuthInfoManager(vizportalWebClientApiClient);
        }
    }

}
