/*
 * Principal details used when no authentication applies: username, organization and application
 * all return the fixed "anonymous" string, and instances come only from of().
 */
package com.landetia.ds.ltg.util;

public class NoAuthPrincipalInfoAdapter implements PrincipalInfoAdapter {
    static final String ANONYMOUS = "anonymous";

    public static NoAuthPrincipalInfoAdapter of() {
        return new NoAuthPrincipalInfoAdapter();
    }

    private NoAuthPrincipalInfoAdapter() {}

    public String username() {
        return ANONYMOUS;
    }

    public String organization() {
        return ANONYMOUS;
    }

    public String application() {
        return ANONYMOUS;
    }
}
