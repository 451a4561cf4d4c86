/*
 * Holds an id token and a refresh token, plus a role id that is optional.
 */
package com.cyralor.onerx.model.authentication;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The tokens of a signed-in session.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Session {

    private String idToken;

    private String refreshToken;

    private String roleId;

    /**
     * Leaves roleId null; the generated all-args constructor takes idToken, refreshToken, roleId
     * in that order.
     */
    public Session(final String idToken, final String refreshToken) {
        this.idToken = idToken;
        this.refreshToken = refreshToken;
    }
}
