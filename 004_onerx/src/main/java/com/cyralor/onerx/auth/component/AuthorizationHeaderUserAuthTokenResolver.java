/*
 * Keeps the bearer token for the current thread. setAuthToken stores a token passed in, or else
 * extracts one from the request's Authorization header, and resolve returns the stored token as an
 * Optional. The static ThreadLocal gives all instances one shared slot per thread.
 */
package com.cyralor.onerx.auth.component;

import com.cyralor.onerx.auth.constants.AuthorizationConstants;

import java.util.Optional;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.Context;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 *  This class is to resolve JWT tokens and put in thread local.
 */
public class AuthorizationHeaderUserAuthTokenResolver implements UserAuthTokenResolver {
    private static final Logger log = LogManager.getLogger(AuthorizationHeaderUserAuthTokenResolver.class);
    private static final ThreadLocal<String> userAuthTokenThreadLocal = new ThreadLocal<>();
    
    @Context
    private HttpServletRequest httpRequest;
    
    @Override
    public Optional<String> resolve() {
        return Optional.ofNullable(userAuthTokenThreadLocal.get());
    }

    @Override
    public void setAuthToken(HttpServletRequest request, HttpServletResponse response, String token) {
        // An explicit token takes priority over anything in the request.
        if (token != null) {
            log.debug("set auth token");
            userAuthTokenThreadLocal.set(token);
        } else {//if no auth token provided explicitly to the methods then try to get it from request if any tokens saved.
            setAuthToken(request);
        }
    }

    private void setAuthToken(HttpServletRequest request){
        // Cleared first, so a missing or non-bearer header leaves the thread with no token instead
        // of a stale one.
        userAuthTokenThreadLocal.remove();
        if (request.getHeader("Authorization") != null) {
            final String authorizationHeader = request.getHeader("Authorization");
            log.debug("auth header present");
            // Only headers that begin with "Bearer " yield a token; any other scheme leaves the
            // slot empty.
            if (authorizationHeader.startsWith("Bearer ")) {
                String jwtToken = authorizationHeader.substring(AuthorizationConstants.PREFIX_LENGTH);
                userAuthTokenThreadLocal.set(jwtToken);
            }
        }
    }
    
}
