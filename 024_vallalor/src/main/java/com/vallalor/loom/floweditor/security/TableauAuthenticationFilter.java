package com.vallalor.loom.floweditor.security;

import com.vallalor.loom.common.authentication.AuthenticationInfo;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.AuthenticationEntryPoint;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Reads the server session of a request (the workgroup_session_id cookie and the XSRF token
 * header), has the authentication manager verify it and puts the result into the security
 * context. A failed verification goes to the entry point; a request without a session passes on
 * unauthenticated.
 */
public class TableauAuthenticationFilter extends OncePerRequestFilter {
    public static final String WORKGROUP_SESSION_ID_COOKIE = "workgroup_session_id";
    public static final String XSRF_TOKEN_HEADER = "X-XSRF-TOKEN";

    private final AuthenticationManager authenticationManager;
    private final AuthenticationEntryPoint authenticationEntryPoint;

    public TableauAuthenticationFilter(AuthenticationManager authenticationManager,
                                       AuthenticationEntryPoint authenticationEntryPoint) {
        this.authenticationManager = authenticationManager;
        this.authenticationEntryPoint = authenticationEntryPoint;
    }

    /** The unverified authentication of the request, or null when it carries no session. */
    protected TableauAuthentication createAuthenticationFromRequest(HttpServletRequest request) {
        String workgroupSessionId = null;
        if (request.getCookies() != null) {
            for (Cookie cookie : request.getCookies()) {
                if (WORKGROUP_SESSION_ID_COOKIE.equals(cookie.getName())) {
                    workgroupSessionId = cookie.getValue();
                }
            }
        }
        if (workgroupSessionId == null || workgroupSessionId.isEmpty()) {
            return null;
        }
        return new TableauAuthentication(workgroupSessionId, request.getHeader(XSRF_TOKEN_HEADER));
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws ServletException, IOException {
        TableauAuthentication authentication = createAuthenticationFromRequest(request);
        if (authentication != null) {
            try {
                Authentication result = authenticationManager.authenticate(authentication);
                SecurityContextHolder.getContext().setAuthentication(result);
                // The session filters that run after security read the caller from this attribute.
                if (result instanceof TableauAuthentication) {
                    request.setAttribute(AuthenticationInfo.class.getName(), ((TableauAuthentication) result).getInfo());
                }
            } catch (AuthenticationException e) {
                SecurityContextHolder.clearContext();
                authenticationEntryPoint.commence(request, response, e);
                return;
            }
        }
        chain.doFilter(request, response);
    }
}
