package com.cyralor.onerx.service.pojo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A click-to-call request to Voitekk: the doctor's agent is joined to the patient (destination),
 * shown the caller id; referenceId names the call in the webhook that reports its outcome.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class VoitekkC2CRequest {
    private String agentId;
    private String destination;
    private String callerId;
    private String referenceId;
    private String webhookUrl;
}
