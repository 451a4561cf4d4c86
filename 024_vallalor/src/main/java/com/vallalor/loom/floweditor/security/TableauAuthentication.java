/*
 * Spring Security token for a session-based request. The filter builds an unverified one from the
 * request's cookie and header, and the provider answers with a new one that carries the actor and
 * authorities and is marked authenticated. getInfo bundles the same three values as an
 * AuthenticationInfo for code that reads the caller from the request.
 */
package com.vallalor.loom.floweditor.security;

import com.vallalor.loom.common.authentication.AuthenticationInfo;
import com.vallalor.microservices.common.v1.Actor;

import java.util.Collection;
import java.util.Collections;

import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;

/**
 * A flow editor request's authentication: the server's workgroup session id and XSRF token, and
 * once the session is verified, the actor it belongs to.
 */
public class TableauAuthentication extends AbstractAuthenticationToken {
    private final String workgroupSessionId;
    private final String xsrfToken;
    private final Actor actor;

    /** Not yet verified: no actor and no authorities. */
    public TableauAuthentication(String workgroupSessionId, String xsrfToken) {
        // The base token starts unauthenticated whatever its authorities; only the copy the
        // provider builds is marked authenticated.
        this(workgroupSessionId, xsrfToken, null, Collections.emptyList());
    }

    public TableauAuthentication(String workgroupSessionId, String xsrfToken, Actor actor,
                                 Collection<? extends GrantedAuthority> authorities) {
        super(authorities);
        this.workgroupSessionId = workgroupSessionId;
        this.xsrfToken = xsrfToken;
        this.actor = actor;
    }

    public String getWorkgroupSessionId() {
        return workgroupSessionId;
    }

    public String getXsrfToken() {
        return xsrfToken;
    }

    public Actor getActor() {
        return actor;
    }

    public AuthenticationInfo getInfo() {
        return new AuthenticationInfo(actor, workgroupSessionId, xsrfToken);
    }

    @Override
    public Object getCredentials() {
        // The session id serves as the credential and the actor as the principal, so the principal
        // is null until verification.
        return workgroupSessionId;
    }

    @Override
    public Object getPrincipal() {
        return actor;
    }
}
