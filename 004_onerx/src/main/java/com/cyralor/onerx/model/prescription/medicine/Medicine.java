/*
 * Carries one medicine record between JSON and Java. Jackson maps each field to the key named in
 * its annotation, and Lombok generates accessors, equals, hashCode, toString, a builder and both
 * constructors.
 */
package com.cyralor.onerx.model.prescription.medicine;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Date;

/**
 * The builder needs the all-arguments constructor, and Jackson's default binding needs the
 * no-argument one plus setters.
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class Medicine {

    @JsonProperty("id")
    private Long id;

    @JsonProperty("name")
    private String name;

    @JsonProperty("manufacturers")
    private String manufacturers;

    @JsonProperty("composition")
    private String composition;

    @JsonProperty("category")
    private String category;

    @JsonProperty("searchName")
    private String searchName;

    @JsonProperty("createBy")
    private String createBy;

    /**
     * Holds a Date object despite the Millis suffix.
     */
    @JsonProperty("createTimeMillis")
    private Date createTimeMillis;

    @JsonProperty("updateBy")
    private String updateBy;

    @JsonProperty("updateTimeMillis")
    private Date updateTimeMillis;
}
