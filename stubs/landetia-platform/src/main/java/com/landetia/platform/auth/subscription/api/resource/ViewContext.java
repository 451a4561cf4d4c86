package com.landetia.platform.auth.subscription.api.resource;

/**
 * Stand-in for the platform's view context of a subscription, read by Jackson from the JWT "authz" claim.
 */
public class ViewContext implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private BoundingArea boundingArea;

    public BoundingArea getBoundingArea() {
        return boundingArea;
    }

    public void setBoundingArea(BoundingArea boundingArea) {
        this.boundingArea = boundingArea;
    }
}
