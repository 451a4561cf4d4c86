/*
 * Jackson-bound record of one day's approved and rejected maps and a countedAt value; approved
 * values stay strings while rejected values are integers, and unknown JSON fields are skipped when
 * reading.
 */
package com.cyralor.onerx.model.earning;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Map;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class EarningDay {

    @JsonProperty("approved")
    private Map<String, String> approved;

    @JsonProperty("rejected")
    private Map<String, Integer> rejected;

    @JsonProperty("countedAt")
    private Long countedAt;

}
