/*
 * Carries the credentials for a login.
 */
package com.cyralor.onerx.model.authentication;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class LoginRequest {
    private String password;
    private String username;
    /**
     * Takes username first, then password, the reverse of the field order.
     */
    public LoginRequest(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
