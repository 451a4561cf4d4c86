/*
 * Holds an actor, a workgroup session id and an XSRF token. All three are set once in the
 * constructor and read only through getters.
 */
package com.vallalor.loom.common.authentication;

import com.vallalor.microservices.common.v1.Actor;

public class AuthenticationInfo
{
    private Actor actor;
    private String workgroupSessionId;
    private String xsrfToken;

    public AuthenticationInfo(final Actor actor, final String workgroupSessionId,
        final String xsrfToken)
    {
        this.actor = actor;
        this.workgroupSessionId = workgroupSessionId;
        this.xsrfToken = xsrfToken;
    }

    public Actor getActor()
    {
        return this.actor;
    }

    public String getWorkgroupSessionId()
    {
        return this.workgroupSessionId;
    }

    public String getXsrfToken()
    {
        return this.xsrfToken;
    }
}
