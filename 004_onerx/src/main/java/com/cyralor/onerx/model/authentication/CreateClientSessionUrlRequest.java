/*
 * Asks for a session link for one user and relative URL; its builder has no toBuilder.
 */
package com.cyralor.onerx.model.authentication;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class CreateClientSessionUrlRequest {
    private String userId;
    private String relativeUrl;
}
