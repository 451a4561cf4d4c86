package com.vallalor.maestro.vizportal.exceptions;

/**
 * The server did not issue an access and refresh token for a session.
 */
public class VizportalIssueRefreshTokenException extends Exception {

    public VizportalIssueRefreshTokenException(String message) {
        super(message);
    }

    public VizportalIssueRefreshTokenException(String message, Throwable cause) {
        super(message, cause);
    }
}
