/*
 * Describes one vendor line of earnings for a doctor, with ids, name, rate text, paid flag, counts
 * and payout. It is serialized under the same JSON names as its fields.
 */
package com.cyralor.onerx.model.earning;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.math.BigDecimal;

@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
public class DoctorEarningVendorLine {
    @JsonProperty("vendorId")
    private String vendorId;

    @JsonProperty("doctorId")
    private String doctorId;

    @JsonProperty("vendorName")
    private String vendorName;

    @JsonProperty("rateDescription")
    private String rateDescription;

    @JsonProperty("paid")
    private boolean paid;

    /**
     * Approved, video and rejected counts are separate ints with no relation enforced here; each
     * defaults to 0.
     */
    @JsonProperty("approvedCount")
    private int approvedCount;

    @JsonProperty("videoCount")
    private int videoCount;

    @JsonProperty("rejectedCount")
    private int rejectedCount;

    @JsonProperty("payout")
    private BigDecimal payout;
}
