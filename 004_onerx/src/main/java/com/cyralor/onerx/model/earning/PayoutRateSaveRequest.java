/*
 * Lombok data holder that Jackson fills from a JSON save request, carrying vendor, start month,
 * rate text, note and mode as strings.
 */
package com.cyralor.onerx.model.earning;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
/** Request to save a vendor payout rate. */
public class PayoutRateSaveRequest {
    @JsonProperty("vendorId")
    private String vendorId;

    @JsonProperty("effectiveFromMonth")
    private String effectiveFromMonth;

    @JsonProperty("rateSpec")
    private String rateSpec;

    @JsonProperty("note")
    private String note;

    @JsonProperty("mode")
    private String mode;
}
