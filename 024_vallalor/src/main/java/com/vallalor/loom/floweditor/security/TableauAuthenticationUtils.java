package com.vallalor.loom.floweditor.security;

import org.springframework.security.core.authority.SimpleGrantedAuthority;

public final class TableauAuthenticationUtils {
    private TableauAuthenticationUtils() {
    }

    /** The authority that Spring Security's hasRole(role) checks for. */
    public static SimpleGrantedAuthority getAuthorityFromRole(String role) {
        return new SimpleGrantedAuthority("ROLE_" + role);
    }
}
