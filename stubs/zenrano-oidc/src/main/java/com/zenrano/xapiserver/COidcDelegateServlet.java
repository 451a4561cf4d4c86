package com.zenrano.xapiserver;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in for the OpenID Connect (SSO) sign-in servlet: delegated sign-in through an identity
 * provider is not rebuilt. Every request is answered 501; users sign in with their account or API token.
 */
public class COidcDelegateServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
		response.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED, "Single sign-on is not available on this server");
	}
}
