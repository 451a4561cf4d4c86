package com.cyralor.onerx.service.interceptors;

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

    @Override
    protected Principal determineUser(
            ServerHttpRequest request, WebSocketHandler wsHandler, Map<String, Object> attributes) {
        if (request instanceof ServletServerHttpRequest) {
            ServletServerHttpRequest servletServerRequest = (ServletServerHttpRequest) request;

            HttpServletRequest servletRequest = servletServerRequest.getServletRequest();
            Cookie userIdCookie = WebUtils.getCookie(servletRequest, "userId");
            if (userIdCookie != null) {
                log.info("User determined. userId = {}", userIdCookie.getValue());
                return new UserPrincipal(userIdCookie.getValue());
            }
        }
        return null;
    }
}
