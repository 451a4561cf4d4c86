/*
 * Identifies the user behind a WebSocket handshake by checking that the userId cookie equals the
 * user id named by a validated idToken cookie. determineUser reads both cookies from the servlet
 * request and calls signedInUserId, which asks the authentication repository to validate the token
 * and turns a rejected token into null. Only a match yields a principal named by the userId
 * cookie; every other case yields null.
 */
package com.cyralor.onerx.service.interceptors;

import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.service.repository.AuthenticationRepository;
import com.sun.security.auth.UserPrincipal;

import java.security.Principal;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServletServerHttpRequest;
import org.springframework.web.socket.WebSocketHandler;
import org.springframework.web.socket.server.support.DefaultHandshakeHandler;
import org.springframework.web.util.WebUtils;

public class UserHandshakeHandler extends DefaultHandshakeHandler {

    private static final Logger log = LogManager.getLogger(UserHandshakeHandler.class);

    private final AuthenticationRepository authenticationRepository;

    public UserHandshakeHandler(final AuthenticationRepository authenticationRepository) {
        this.authenticationRepository = authenticationRepository;
    }

    @Override
    protected Principal determineUser(
            ServerHttpRequest request, WebSocketHandler wsHandler, Map<String, Object> attributes) {
        // The cookies can only be read through the servlet request, so any other request type
        // falls through to null.
        if (request instanceof ServletServerHttpRequest) {
            ServletServerHttpRequest servletServerRequest = (ServletServerHttpRequest) request;

            HttpServletRequest servletRequest = servletServerRequest.getServletRequest();
            Cookie userIdCookie = WebUtils.getCookie(servletRequest, "userId");
            Cookie idTokenCookie = WebUtils.getCookie(servletRequest, "idToken");
            // equals is called on the cookie value, so a null from signedInUserId fails the match:
            // a cookie "u42" with a token naming "u42" passes, but a token naming "u7" or an
            // invalid token does not.
            if (userIdCookie != null && idTokenCookie != null
                    && userIdCookie.getValue().equals(signedInUserId(idTokenCookie.getValue()))) {
                log.info("User determined. userId = {}", userIdCookie.getValue());
                return new UserPrincipal(userIdCookie.getValue());
            }
        }
        return null;
    }

    /** The user that a valid id token names, or null. */
    private String signedInUserId(final String idToken) {
        try {
            return authenticationRepository.validateIdToken(idToken).getUserId();
        } catch (ForbiddenAccessException e) {
            return null;
        }
    }
}
