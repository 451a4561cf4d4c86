/*
 * SIP doctor counts: total, registered and missing, and the missing doctors as auto-suggest
 * entries.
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
public class SipAgentStatusResponse {
    private Integer missingCount;
    private java.util.List<com.cyralor.onerx.model.autosuggest.AutoSuggest> missingDoctors;
    private Integer registeredCount;
    private Integer totalDoctors;
}
