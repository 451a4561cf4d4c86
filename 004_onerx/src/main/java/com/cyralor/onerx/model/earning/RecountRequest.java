/*
 * Holds three string fields that Jackson binds to JSON keys of the same names, with Lombok
 * generating the constructors, accessors, builder, equality and toString.
 */
package com.cyralor.onerx.model.earning;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

/**
 * Unknown JSON properties are skipped instead of failing deserialization, and any absent key
 * leaves its field null because no defaults or checks are applied.
 */
@EqualsAndHashCode
@ToString
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
@FieldDefaults(level = AccessLevel.PRIVATE)
@JsonIgnoreProperties(ignoreUnknown = true)
@Builder
public class RecountRequest {
    @JsonProperty("day")
    private String day;

    @JsonProperty("yearMonthKey")
    private String yearMonthKey;

    @JsonProperty("vendorId")
    private String vendorId;
}
