/*
 * An agent record: its id, login username and password, and an access token, all strings; several
 * reply types reuse it.
 */
package com.cyralor.onerx.service.pojo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class VoitekkCreateAgentResponseData {
    private String agentId;
    private String password;
    private String token;
    private String username;
}
