package com.cyralor.onerx.service.pojo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A click-to-call request to MSG91: the doctor (source) is called first and joined to the patient
 * (destination), shown the caller id; the call's outcome comes back to the webhook URL.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class TwoWayCall {
    private String callerId;
    private String source;
    private String destination;
    private String webhook;
}
