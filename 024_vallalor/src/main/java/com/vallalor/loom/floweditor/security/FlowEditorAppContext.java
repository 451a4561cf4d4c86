/*
 * Supplies the current caller's authentication info from the Spring security context and the
 * flow-edit session from a thread-local holder, so both are only meaningful on the thread handling
 * the request.
 */
package com.vallalor.loom.floweditor.security;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.authentication.AuthenticationInfo;
import com.vallalor.loom.common.security.PrepAppContext;
import com.vallalor.loom.common.security.ThreadLocalFlowEditSessionHolder;

import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 *
 * Implements PrepAppContext based on Spring security.<br/>
 *
 */
public class FlowEditorAppContext implements PrepAppContext {

    @Override
    public AuthenticationInfo getAuthenticationInfo() {
        final Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        // A null authentication, or one of another type, fails this check and falls through to the
        // corrupted-information error.
        if (authentication instanceof TableauAuthentication) {
            final TableauAuthentication tableauAuthentication = (TableauAuthentication) authentication;
            // An authentication of the right type that is not marked authenticated is rejected
            // instead of returning its info.
            if (tableauAuthentication.isAuthenticated()) {
                return tableauAuthentication.getInfo();
            } else {
                throw new BadCredentialsException("Unauthenticated request");
            }
        }
        throw new BadCredentialsException("Authentication information was corrupted");
    }

    @Override
    public FlowEditSession getFlowEditSession() {
        return ThreadLocalFlowEditSessionHolder.getSession();
    }
}
