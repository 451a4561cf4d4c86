/*
 * Carries an hour slot with its approved and video counts, in a mutable Lombok bean that Jackson
 * maps by field name.
 */
package com.cyralor.onerx.model.earning;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.FieldDefaults;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE)
public class DoctorEarningHour {

    /**
     * Primitive ints read as 0 when the JSON omits them or the builder leaves them unset.
     */
    @JsonProperty("hourOfDay")
    private int hourOfDay;

    @JsonProperty("approvedCount")
    private int approvedCount;

    @JsonProperty("videoCount")
    private int videoCount;
}
