package com.vallalor.loom.common.security;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.authentication.AuthenticationInfo;

/**
 * Information about the current request context that's used in Prep's apps.
 * E.g. The access tokens to call external apis for user
 */
public interface PrepAppContext {

    /**
     * Authentication store to manage user's access token
     *
     * @return authentication store for the user of the current request.
     */
    AuthenticationInfo getAuthenticationInfo();

    /**
     * Flow edit session of the current request context, returned alongside the user's
     * authentication information.
     */
    FlowEditSession getFlowEditSession();
}
