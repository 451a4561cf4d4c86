/*
 * Plugs session-based authentication into an HttpSecurity setup. init registers a provider that
 * resolves the session id to an actor through the authentication service. configure then inserts
 * the filter, handing it the shared AuthenticationManager, which by then delegates to that
 * provider. Any failure in the provider becomes BadCredentialsException, which the filter passes
 * to the entry point.
 */
package com.vallalor.loom.floweditor.security;

import com.vallalor.loom.rest.authentication.AuthenticationServiceClient;
import com.vallalor.microservices.common.v1.Actor;

import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configurers.AbstractHttpConfigurer;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.AuthenticationEntryPoint;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;

/**
 * Authenticates flow editor requests against the authentication service: the workgroup session
 * id gives the actor, and FlowEditorAuthorityService decides the authorities.
 */
public class TableauAuthenticationConfigurer extends AbstractHttpConfigurer<TableauAuthenticationConfigurer, HttpSecurity> {

    private final AuthenticationServiceClient client;
    private final AuthenticationEntryPoint entryPoint;
    private final FlowEditorAuthorityService flowEditorAuthorityService;

    public TableauAuthenticationConfigurer(AuthenticationServiceClient client, AuthenticationEntryPoint entryPoint,
                                           FlowEditorAuthorityService flowEditorAuthorityService) {
        this.client = client;
        this.entryPoint = entryPoint;
        this.flowEditorAuthorityService = flowEditorAuthorityService;
    }

    @Override
    public void init(HttpSecurity builder) {
        // Registered in init, before the manager is built, so the AuthenticationManager that
        // configure reads can delegate to this provider.
        builder.authenticationProvider(new TableauAuthenticationProvider());
    }

    @Override
    public void configure(HttpSecurity http) throws Exception {
        // Placed ahead of UsernamePasswordAuthenticationFilter, so the security context is filled
        // early in the chain.
        http.addFilterBefore(new TableauAuthenticationFilter(http.getSharedObject(AuthenticationManager.class), entryPoint),
                             UsernamePasswordAuthenticationFilter.class);
        super.configure(http);
    }

    private class TableauAuthenticationProvider implements AuthenticationProvider {
        @Override
        public Authentication authenticate(Authentication auth) throws AuthenticationException {
            // The cast holds because supports admits exactly this class, and the manager only
            // hands a token to providers that support it.
            TableauAuthentication authentication = (TableauAuthentication) auth;
            try {
                Actor actor = client.authenticate(authentication.getWorkgroupSessionId());
                // A fresh token is built rather than changing the incoming one.
                // FlowEditorAuthorityService gets both the request token and the resolved actor to
                // decide the authorities.
                TableauAuthentication authenticated = new TableauAuthentication(
                    authentication.getWorkgroupSessionId(), authentication.getXsrfToken(), actor,
                    flowEditorAuthorityService.getAuthoritiesForAuthenticatedUser(authentication, actor));
                authenticated.setAuthenticated(true);
                return authenticated;
            } catch (Exception e) {
                // A failure in either the service call or the authority lookup becomes
                // BadCredentialsException, so the filter treats both as a rejected session.
                throw new BadCredentialsException(e.getMessage(), e);
            }
        }

        @Override
        public boolean supports(Class<?> authentication) {
            // Identity comparison, so subclasses of TableauAuthentication are not handled here.
            return authentication == TableauAuthentication.class;
        }
    }
}
