/*
 * Fills the MDC for each request. An authenticated actor supplies all five values; without one,
 * only the site LUID from the session info for the request locale is put. The rest of the chain
 * then runs, and all five keys are cleared afterwards.
 */
package com.vallalor.loom.floweditor.session;

import com.vallalor.loom.common.authentication.AuthenticationInfo;
import com.vallalor.loom.rest.api.configuration.SessionInfoProvider;
import com.vallalor.loom.vizportal.webClientApi.entities.SessionInfoResponse;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;

import java.io.IOException;

import org.slf4j.MDC;

/**
 * Puts the caller's user, site and session into the logging and telemetry context of the request
 * thread, and takes them out again after the request. Without an authenticated actor only the site
 * of the session info is known.
 */
public class TelemetryFilter implements Filter {
    /**
     * The authentication info is read under its class's full name, the same attribute
     * WorkgroupToFlowEditSessionMapper reads.
     */
    private static final String AUTH_INFO_ATTRIBUTE = AuthenticationInfo.class.getName();

    private final SessionInfoProvider sessionInfoProvider;

    public TelemetryFilter(SessionInfoProvider sessionInfoProvider) {
        this.sessionInfoProvider = sessionInfoProvider;
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
        throws IOException, ServletException {
        AuthenticationInfo authInfo = (AuthenticationInfo) request.getAttribute(AUTH_INFO_ATTRIBUTE);
        try {
            if (authInfo != null && authInfo.getActor() != null) {
                SessionUtils.setMdcContext(authInfo.getActor());
            } else {
                SessionInfoResponse info = sessionInfoProvider.getSessionInfoResponse(request.getLocale());
                // Any level of this chain can be null; then no site is put and the request still
                // goes on.
                if (info != null && info.getSessionInfo() != null && info.getSessionInfo().getSite() != null) {
                    MDC.put(SessionUtils.MDC_SITE_LUID_KEY, info.getSessionInfo().getSite().getLuid());
                }
            }
            chain.doFilter(request, response);
        } finally {
            MDC.remove(SessionUtils.MDC_USER_ID_KEY);
            MDC.remove(SessionUtils.MDC_USER_LUID_KEY);
            MDC.remove(SessionUtils.MDC_SITE_ID_KEY);
            MDC.remove(SessionUtils.MDC_SITE_LUID_KEY);
            MDC.remove(SessionUtils.MDC_SESSION_ID_KEY);
        }
    }
}
