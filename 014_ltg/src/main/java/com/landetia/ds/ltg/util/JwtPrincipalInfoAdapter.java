/*
 * Adapts a Spring Security Jwt to PrincipalInfoAdapter, taking the username from the
 * preferred_username claim or the subject, and the organization and application codes from the
 * first entry of the "authz" claim. Both codes fall back to "unknown" when that claim is absent or
 * empty. The authz list is read lazily into a field shared by getFirst() and guarded by
 * synchronization.
 */
package com.landetia.ds.ltg.util;

import com.landetia.ds.ltg.auth.AuthzInfo;
import com.landetia.platform.auth.resource.ApplicationSubscription;
import com.landetia.platform.auth.resource.Organization;

import java.util.List;
import java.util.Optional;

import org.springframework.security.oauth2.jwt.Jwt;

public class JwtPrincipalInfoAdapter implements PrincipalInfoAdapter {
    public static JwtPrincipalInfoAdapter of(Jwt principal) {
        return new JwtPrincipalInfoAdapter(principal);
    }

    private final Jwt principal;

    private JwtPrincipalInfoAdapter(Jwt principal) {
        this.principal = principal;
    }

    public String username() {
       return Optional.ofNullable(principal.getClaimAsString("preferred_username")).orElse(principal.getSubject());
    }

    public String organization() {
        return getFirst()
                .map(AuthzInfo::getOrganization)
                .map(Organization::getCode)
                .orElse("unknown");
    }

    public String application() {
        return getFirst()
                .map(AuthzInfo::getApplicationSubscription)
                .map(ApplicationSubscription::getApplicationCode)
                .orElse("unknown");
    }

    /**
     * Starts empty; replaced by the claim value on the first authzInfoList() call that finds an
     * "authz" claim.
     */
    List<AuthzInfo> authzInfoList = List.of();

    public synchronized List<AuthzInfo> authzInfoList() {
        // The claim is re-read while the cached list stays empty, so an empty "authz" claim is
        // fetched again on every call.
        if (authzInfoList.isEmpty() && Boolean.TRUE.equals(principal.containsClaim("authz"))) {
            authzInfoList = principal.getClaim("authz");
        }
        return authzInfoList;
    }

    public Optional<AuthzInfo> getFirst() {
        return authzInfoList().stream().findFirst();
    }
}
