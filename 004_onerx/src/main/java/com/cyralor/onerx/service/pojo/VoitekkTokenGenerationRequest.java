/*
 * Credentials sent to obtain a token; the explicit constructor takes username first, then
 * password.
 */
package com.cyralor.onerx.service.pojo;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class VoitekkTokenGenerationRequest {
    private String password;
    private String username;
    public VoitekkTokenGenerationRequest(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
