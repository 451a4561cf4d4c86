/*
 * For each request, digests the caller's workgroup session id and gets or creates the matching
 * flow edit session through the service, using the draftLuid parameter and the request locale. The
 * session is put in the thread-local holder and the rest of the chain runs. SessionUtils turns
 * session and chain failures into JSON error responses, and the holder is cleared in every case.
 */
package com.vallalor.loom.floweditor.session;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.authentication.AuthenticationInfo;
import com.vallalor.loom.common.security.ThreadLocalFlowEditSessionHolder;
import com.vallalor.loom.floweditor.exceptions.FlowEditSessionInitializeException;
import com.vallalor.loom.floweditor.exceptions.FlowEditSessionReapedStorageKeyException;
import com.vallalor.loom.floweditor.exceptions.FlowEditSessionTimeoutStorageKeyException;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Binds the flow edit session of the caller's workgroup session (and of the request's draft, if
 * any) to the current thread for the rest of the chain. A request without authentication binds none.
 */
public class WorkgroupToFlowEditSessionMapper implements Filter {
    private static final Logger LOGGER = LoggerFactory.getLogger(WorkgroupToFlowEditSessionMapper.class);

    private final FlowEditSessionService flowEditSessionService;

    public WorkgroupToFlowEditSessionMapper(@Nonnull FlowEditSessionService flowEditSessionService) {
        this.flowEditSessionService = flowEditSessionService;
    }

    @Override
    public void init(FilterConfig filterConfig) {
        LOGGER.info("Workgroup session based mapping for flow edit session is in use");
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
        throws IOException, ServletException {
        AuthenticationInfo authInfo = (AuthenticationInfo) ((HttpServletRequest) request)
            .getAttribute(AuthenticationInfo.class.getName());
        // Null when there is no authentication info or its workgroup session id is null. The error
        // handlers log this hashed value, never the raw id.
        String wgSessionKey = authInfo == null ? null
            : SessionUtils.getUniqueIdFromWorkgroupSessionId(authInfo.getWorkgroupSessionId());
        try {
            if (wgSessionKey != null) {
                // The draft the request works on (draftLuid parameter), if any, is the session's draft, so
                // the flow operations find its embedded files.
                FlowEditSession session = flowEditSessionService.getOrCreateSession(
                    request.getParameter("draftLuid"), authInfo, request.getLocale());
                // Set before the chain so downstream code reads the session from the thread, and
                // cleared in finally so a pooled thread never hands it to the next request.
                ThreadLocalFlowEditSessionHolder.setSession(session);
            }
            chain.doFilter(request, response);
        } catch (FlowEditSessionInitializeException ex) {
            SessionUtils.handleSessionInitException((HttpServletResponse) response, ex, wgSessionKey, LOGGER);
        } catch (FlowEditSessionReapedStorageKeyException ex) {
            SessionUtils.handleSessionReapedException((HttpServletResponse) response, ex, wgSessionKey, LOGGER);
        } catch (FlowEditSessionTimeoutStorageKeyException ex) {
            SessionUtils.handleSessionTimeoutException((HttpServletResponse) response, ex, wgSessionKey, LOGGER);
        } catch (Exception ex) {
            SessionUtils.handleUnknownException((HttpServletResponse) response, ex, wgSessionKey, LOGGER);
        } finally {
            ThreadLocalFlowEditSessionHolder.clearSession();
        }
    }
}
