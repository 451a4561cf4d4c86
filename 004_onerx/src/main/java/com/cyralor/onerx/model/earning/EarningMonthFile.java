/*
 * JSON shape of one vendor's month: per-day EarningDay entries keyed by string, plus codec and
 * computedAt values; unknown fields are skipped when reading.
 */
package com.cyralor.onerx.model.earning;

import com.fasterxml.jackson.annotation.JsonIgnore;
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
public class EarningMonthFile {

    @JsonProperty("vendorId")
    private String vendorId;

    @JsonProperty("yearMonthKey")
    private String yearMonthKey;

    /**
     * Ignored by Jackson, so it is neither written nor read and stays null after deserialization
     * unless code sets it.
     */
    @JsonIgnore
    private String throughDay;

    @JsonProperty("codec")
    private int codec;

    @JsonProperty("computedAt")
    private Long computedAt;

    @JsonProperty("days")
    private Map<String, EarningDay> days;

    /**
     * Also Jackson-ignored; only the per-day rejected maps inside days reach the JSON.
     */
    @JsonIgnore
    private Map<String, Integer> rejected;

}
