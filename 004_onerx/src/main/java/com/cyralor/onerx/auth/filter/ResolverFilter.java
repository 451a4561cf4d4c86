/*
 * Runs as a provider on incoming requests and calls each of the three resolvers' setters with the
 * current servlet request and null for both remaining arguments. This clears the user, auth token
 * and API key values before later code reads them.
 */
package com.cyralor.onerx.auth.filter;

import com.cyralor.onerx.auth.component.UserApiKeyResolver;
import com.cyralor.onerx.auth.component.UserAuthTokenResolver;
import com.cyralor.onerx.auth.component.UserResolver;

import java.io.IOException;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.core.Context;
import javax.ws.rs.ext.Provider;

@Provider
public class ResolverFilter implements ContainerRequestFilter {

	/**
	 * Injected per request, so each reset targets the request being filtered.
	 */
	@Context
	private HttpServletRequest httpRequest;

	@Inject
	private UserResolver userResolver;

	@Inject
	private UserAuthTokenResolver userAuthTokenResolver;

	@Inject
	private UserApiKeyResolver userApiKeyResolver;
	
	@Override
	public void filter(final ContainerRequestContext requestContext) throws IOException {
		// Reset user, auth token and api key
		userResolver.setUser(httpRequest, null, null);
		userAuthTokenResolver.setAuthToken(httpRequest, null, null);
		userApiKeyResolver.setApiKey(httpRequest, null, null);
	}
}
