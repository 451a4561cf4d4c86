package com.landetia.platform.auth.resource;

/**
 * Stand-in for the platform's organization of a user, read by Jackson from the JWT "authz" claim.
 */
public class Organization implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
