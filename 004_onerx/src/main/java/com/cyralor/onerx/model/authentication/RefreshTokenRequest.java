/*
 * Carries a refresh token; a one-argument constructor sets it directly, beside the no-args one.
 */
package com.cyralor.onerx.model.authentication;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class RefreshTokenRequest {
    private String refreshToken;
    public RefreshTokenRequest(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
