/*
 * One switch for SIP calling; as a primitive boolean it reads false when absent.
 */
package com.cyralor.onerx.model.vendor;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class SipConfigRequest {
    private boolean sipCallingEnabled;
}
