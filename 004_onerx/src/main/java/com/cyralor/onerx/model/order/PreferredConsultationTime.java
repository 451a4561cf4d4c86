/*
 * Holds a preferred consultation window as two millisecond values.
 */
package com.cyralor.onerx.model.order;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
@JsonIgnoreProperties(ignoreUnknown = true)
public class PreferredConsultationTime {

    /**
     * Serialised under the key startTime, not the field name; left null when the key is absent.
     */
    @JsonProperty("startTime")
    public Long startTimeInMillis;

    @JsonProperty("endTime")
    public Long endTimeInMillis;
}
