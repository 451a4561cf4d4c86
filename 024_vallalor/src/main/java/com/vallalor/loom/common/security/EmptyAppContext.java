package com.vallalor.loom.common.security;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.authentication.AuthenticationInfo;

import java.util.UUID;

/**
 * The app context of a single local user (desktop and REST modes): nobody signs in, so there is no
 * authentication info, and one flow edit session, on the local database, serves every request.
 */
public final class EmptyAppContext implements PrepAppContext {

    private static volatile EmptyAppContext instance;

    private final FlowEditSession flowEditSession;

    private EmptyAppContext(FlowEditSession flowEditSession) {
        this.flowEditSession = flowEditSession;
    }

    /**
     * Makes the process-wide context: a new session on the given local database, in the user's
     * language.
     */
    public static synchronized EmptyAppContext setInstance(String localDatabasePath, String userLanguage) {
        instance = new EmptyAppContext(
            new FlowEditSession(UUID.randomUUID().toString(), localDatabasePath, null, userLanguage));
        return instance;
    }

    /** The context set last, or null before setInstance. */
    public static EmptyAppContext getInstance() {
        return instance;
    }

    @Override
    public AuthenticationInfo getAuthenticationInfo() {
        return null;
    }

    @Override
    public FlowEditSession getFlowEditSession() {
        return flowEditSession;
    }
}
