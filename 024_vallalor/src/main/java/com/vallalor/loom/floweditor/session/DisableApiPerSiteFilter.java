/*
 * Servlet filter that blocks requests whose actor's site does not have the
 * MaestroFlowEditingServerV1 flag on. It reads the AuthenticationInfo attribute placed on the
 * request earlier and asks the feature flag service about the actor's site LUID. It then either
 * writes a JSON error and stops, or passes the request down the chain. Requests without
 * authentication info or without an actor pass through unchecked.
 */
package com.vallalor.loom.floweditor.session;

import com.google.common.base.Preconditions;
import com.vallalor.featureflag.IFeatureFlagService;
import com.vallalor.loom.common.authentication.AuthenticationInfo;
import com.vallalor.loom.common.helpers.HttpErrorHelpers;
import com.vallalor.microservices.common.v1.Actor;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * For a given request from an actor, check if its site is enabled, else return bad request.
 */
public class DisableApiPerSiteFilter implements Filter {
  private static final Logger LOGGER = LoggerFactory.getLogger(DisableApiPerSiteFilter.class);

  IFeatureFlagService featureFlagService;

  public DisableApiPerSiteFilter(IFeatureFlagService featureFlagService) {
    // Fails at construction, rather than on the first request, if no flag service is supplied.
    Preconditions.checkNotNull(featureFlagService, "LD feature service can't be null");
    this.featureFlagService = featureFlagService;
  }

  public void init(FilterConfig filterConfig) throws ServletException {
    LOGGER.info("FeatureFlagService spring filter initialized");
  }

  @Override
  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
      throws IOException, ServletException {
    // The attribute name must match the key under which authentication info is stored; a mismatch
    // yields null and silently skips the check.
    AuthenticationInfo authInfo =
        (AuthenticationInfo)
            request.getAttribute(
                "com.vallalor.loom.common.authentication.AuthenticationInfo");
    if (authInfo != null && authInfo.getActor() != null) {
      boolean isEnabled = checkIfSiteEnabledInLaunchDarkly(authInfo.getActor(), response);
      if (!isEnabled) {
        String errorMsg =
            String.format(
                "PWA is not enabled for site %s in LaunchDarkly", authInfo.getActor().getSiteLuid());
        LOGGER.error(errorMsg);
        // The cast assumes an HTTP servlet response; a non-HTTP response would throw
        // ClassCastException here.
        HttpServletResponse httpResponse = (HttpServletResponse) response;
        HttpErrorHelpers.sendJsonError(
            httpResponse, HttpServletResponse.SC_BAD_REQUEST, HttpErrorHelpers.asJsonString(errorMsg));
        // Returning without calling the chain is what blocks the request; the error body has
        // already been written.
        return;
      }
      LOGGER.trace("LaunchDarkly check pass: true");
    }

    chain.doFilter(request, response);
  }

  /**
   * Checks if PWA is enabled for the actor's site.
   *
   * @param actor the actor whose site is checked.
   * @return True if the current site is enabled for PWA.
   */
  boolean checkIfSiteEnabledInLaunchDarkly(Actor actor, ServletResponse response) {
    Objects.requireNonNull(actor);
    Objects.requireNonNull(response);

    String siteLuid = actor.getSiteLuid();
    if (siteLuid == null || siteLuid.length() == 0) {
      LOGGER.warn("site luid is empty for request: {}", actor.toString());
      // Without a site luid the check is skipped and the request is allowed.
      return true;
    }

    LOGGER.trace("Checking if site {} is enabled in LaunchDarkly", siteLuid);
    // Passes false as the last argument, alongside the flag name and the site LUID.
    return featureFlagService.isEnabledForSite("MaestroFlowEditingServerV1", siteLuid, false);
  }

  @Override
  public void destroy() {
    LOGGER.info("LaunchDarkly spring filter no longer used");
  }
}
