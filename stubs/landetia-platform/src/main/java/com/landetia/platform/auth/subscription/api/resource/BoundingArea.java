package com.landetia.platform.auth.subscription.api.resource;

/**
 * Stand-in for the platform's bounding area of a view context, in WGS84 degrees, read by Jackson from the JWT "authz" claim.
 */
public class BoundingArea implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private Double lowerLeftX;

    private Double lowerLeftY;

    private Double upperRightX;

    private Double upperRightY;

    public Double getLowerLeftX() {
        return lowerLeftX;
    }

    public void setLowerLeftX(Double lowerLeftX) {
        this.lowerLeftX = lowerLeftX;
    }

    public Double getLowerLeftY() {
        return lowerLeftY;
    }

    public void setLowerLeftY(Double lowerLeftY) {
        this.lowerLeftY = lowerLeftY;
    }

    public Double getUpperRightX() {
        return upperRightX;
    }

    public void setUpperRightX(Double upperRightX) {
        this.upperRightX = upperRightX;
    }

    public Double getUpperRightY() {
        return upperRightY;
    }

    public void setUpperRightY(Double upperRightY) {
        this.upperRightY = upperRightY;
    }
}
