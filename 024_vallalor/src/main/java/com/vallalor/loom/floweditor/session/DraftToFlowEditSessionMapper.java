/*
 * Servlet filter that binds a flow edit session to the current thread for requests carrying a
 * draftLuid parameter. The session service looks up or creates the session from the draft LUID,
 * authentication info and locale. The session is then stored in ThreadLocalFlowEditSessionHolder
 * for downstream code, and cleared in every outcome once the chain returns or fails. SessionUtils
 * turns session and other failures into error responses.
 */
package com.vallalor.loom.floweditor.session;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.authentication.AuthenticationInfo;
import com.vallalor.loom.common.security.ThreadLocalFlowEditSessionHolder;
import com.vallalor.loom.floweditor.exceptions.FlowEditSessionInitializeException;
import com.vallalor.loom.floweditor.exceptions.FlowEditSessionReapedStorageKeyException;
import com.vallalor.loom.floweditor.exceptions.FlowEditSessionTimeoutStorageKeyException;
import com.vallalor.loom.floweditor.services.exceptions.NotFoundException;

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

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DraftToFlowEditSessionMapper implements Filter {

  private static final Logger LOGGER = LoggerFactory.getLogger(DraftToFlowEditSessionMapper.class);

  private final FlowEditSessionService flowEditSessionService;

  public DraftToFlowEditSessionMapper(@Nonnull FlowEditSessionService flowEditSessionService) {
    this.flowEditSessionService = flowEditSessionService;
  }

  @Override
  public void init(FilterConfig filterConfig) throws ServletException {
    LOGGER.info("Draft Based mapping for flow edit session is in use");
  }

  @Override
  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
      throws IOException, ServletException {
    HttpServletRequest httpRequest = (HttpServletRequest) request;
    String draftLuid = httpRequest.getParameter("draftLuid");
    try {
      // isNotBlank treats null, empty and whitespace-only values alike, so such requests go down
      // the chain with no session bound.
      if (StringUtils.isNotBlank(draftLuid)) {
        LOGGER.debug("DraftLuid in use is " + draftLuid);
        AuthenticationInfo authInfo =
            (AuthenticationInfo)
                httpRequest.getAttribute(
                    "com.vallalor.loom.common.authentication.AuthenticationInfo");
        // authInfo is passed on as read and may be null here; this filter does not check it.
        FlowEditSession flowEditSession = flowEditSessionService.getOrCreateSession(draftLuid, authInfo, request.getLocale());
        ThreadLocalFlowEditSessionHolder.setSession(flowEditSession);
      } else {
        LOGGER.debug("Flow Session ID is empty.");
      }
      // The chain runs inside the try, so exceptions from downstream handlers also reach the
      // catches below and become error responses.
      chain.doFilter(request, response);
    } catch (FlowEditSessionInitializeException | NotFoundException ex) {
      SessionUtils.handleSessionInitException((HttpServletResponse) response, ex, draftLuid, LOGGER);
    } catch (FlowEditSessionReapedStorageKeyException ex) {
      SessionUtils.handleSessionReapedException((HttpServletResponse) response, ex, draftLuid, LOGGER);
    } catch (FlowEditSessionTimeoutStorageKeyException ex) {
      SessionUtils.handleSessionTimeoutException((HttpServletResponse) response, ex, draftLuid, LOGGER);
    } catch (Exception ex) {
      SessionUtils.handleUnknownException((HttpServletResponse) response, ex, draftLuid, LOGGER);
    } finally {
      // Clearing in finally stops a pooled thread from carrying this session into a later request.
      ThreadLocalFlowEditSessionHolder.clearSession();
    }
  }

  @Override
  public void destroy() {}
}
