package com.landetia.platform.auth.subscription.api.resource;

/**
 * Stand-in for the platform's view-context subscription (its description holds the allowed time window as JSON), read by Jackson from the JWT "authz" claim.
 */
public class ViewContextSubscription implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private ViewContext viewViewContext;

    private String description;

    public ViewContext getViewViewContext() {
        return viewViewContext;
    }

    public void setViewViewContext(ViewContext viewViewContext) {
        this.viewViewContext = viewViewContext;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
