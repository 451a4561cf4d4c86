/*
 * Returns a token, with a message that is optional.
 */
package com.cyralor.onerx.model.authentication;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class GenerateTokenResponse {
    private String message;
    private String token;
    /**
     * Leaves message null; use the two-argument form to set it.
     */
    public GenerateTokenResponse(String token) {
        this.token = token;
    }
    public GenerateTokenResponse(String token, String message) {
        this.token = token;
        this.message = message;
    }
}
