/*
 * Adds an authentication path to Spring Security: init registers a provider, and configure places
 * a filter ahead of the username-password filter. The filter builds an unauthenticated
 * TableauAuthentication from the draftLuid query parameter, or from a default session id. It is
 * given the shared AuthenticationManager, which dispatches the token to the provider. The provider
 * accepts every TableauAuthentication it receives and returns it authenticated with a fixed actor
 * and the FLOW_EDITOR authority.
 */
package com.vallalor.loom.floweditor.mock;

import com.vallalor.loom.floweditor.security.TableauAuthentication;
import com.vallalor.loom.floweditor.security.TableauAuthenticationFilter;
import com.vallalor.loom.floweditor.security.TableauAuthenticationUtils;
import com.vallalor.loom.floweditor.session.SessionUtils;
import com.vallalor.microservices.common.v1.Actor;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configurers.AbstractHttpConfigurer;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.web.AuthenticationEntryPoint;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;

public class MockAuthenticationConfigurer extends AbstractHttpConfigurer<MockAuthenticationConfigurer, HttpSecurity> {

	/**
	 * Handed to the filter built in configure.
	 */
	private final AuthenticationEntryPoint entryPoint;

	public MockAuthenticationConfigurer(AuthenticationEntryPoint entryPoint) {
		this.entryPoint = entryPoint;
	}

	@Override
	public void init(HttpSecurity builder) {
		// Spring Security runs init on every configurer before configure, so this provider is
		// registered before the shared AuthenticationManager read in configure is built.
		builder.authenticationProvider(new MockAuthenticationProvider());
	}

	@Override
	public void configure(HttpSecurity http) throws Exception {
		// Placing the filter before UsernamePasswordAuthenticationFilter lets it set up
		// authentication first in the chain.
		http.addFilterBefore(new MockAuthenticationFilter(http.getSharedObject(AuthenticationManager.class), entryPoint),
		                     UsernamePasswordAuthenticationFilter.class);
		super.configure(http);
	}

	private static class MockAuthenticationFilter extends TableauAuthenticationFilter {
		private static final Logger logger = LoggerFactory.getLogger(MockAuthenticationFilter.class);
		/**
		 * The draft luid from the query serves as the session id, so each draft gets its own
		 * session. Requests without it all share defaultSessionId.
		 */
		private static final String MOCK_SESSION_QUERY_KEY = "draftLuid";
		private static final String DEFAULT_SESSION_ID_VALUE = "defaultSessionId";

		MockAuthenticationFilter(AuthenticationManager authenticationManager,
								 AuthenticationEntryPoint authenticationEntryPoint) {
			super(authenticationManager, authenticationEntryPoint);
		}

		@Override
		protected TableauAuthentication createAuthenticationFromRequest(HttpServletRequest request) {
			String mockSession = request.getParameter(MOCK_SESSION_QUERY_KEY);
			if (mockSession == null) {
			    mockSession = DEFAULT_SESSION_ID_VALUE;
            }
			logger.info("Authenticated with session id: " + mockSession);
			// Only the session id is set here; the provider fills in the actor and authorities.
			return new TableauAuthentication(mockSession, null);
		}
	}

	private static class MockAuthenticationProvider implements AuthenticationProvider {
		@Override
		public Authentication authenticate(Authentication auth) throws AuthenticationException {
			// The cast relies on supports admitting only TableauAuthentication.
			TableauAuthentication authentication = (TableauAuthentication)auth;
			String wsid = authentication.getWorkgroupSessionId();

      // Every session maps to the same user and site, with ids 1 and fixed luids and username.
      // Only the session id varies with the request.
      Actor actor = Actor
        .newBuilder()
        .setSessionId(wsid)
        .setSiteId(1)
        .setUserId(1)
        .setUserLuid("37B5CEA0-B21E-433C-937D-262D5C057585")
        .setSiteLuid("def5643c-fdf0-47e9-aa8e-2187735ffa9d")
        .setUsername("testUser")
        .build();
      // Carries over the session id and xsrf token and grants the single authority for the
      // FLOW_EDITOR role.
      TableauAuthentication authenticated = new TableauAuthentication(
        wsid, authentication.getXsrfToken(), actor,
        Arrays.asList(new SimpleGrantedAuthority[]{TableauAuthenticationUtils.getAuthorityFromRole("FLOW_EDITOR")})
      );

      authenticated.setAuthenticated(true);

			SessionUtils.setMdcContext(actor);
			return authenticated;
		}

		@Override
		public boolean supports(Class<?> authentication) {
			// Exact class match, so subclasses of TableauAuthentication are not handled by this
			// provider.
			return authentication == TableauAuthentication.class;
		}
	}
}
