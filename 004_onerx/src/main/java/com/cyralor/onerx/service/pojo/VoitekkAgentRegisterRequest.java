/*
 * Carries the first and last name sent when registering an agent.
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
public class VoitekkAgentRegisterRequest {
    private String firstName;
    private String lastName;
}
