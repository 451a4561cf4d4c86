package com.landetia.platform.auth.resource;

/**
 * Stand-in for the platform's application subscription (its description holds the allowed time window as JSON), read by Jackson from the JWT "authz" claim.
 */
public class ApplicationSubscription implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private String applicationCode;

    private String description;

    public String getApplicationCode() {
        return applicationCode;
    }

    public void setApplicationCode(String applicationCode) {
        this.applicationCode = applicationCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
