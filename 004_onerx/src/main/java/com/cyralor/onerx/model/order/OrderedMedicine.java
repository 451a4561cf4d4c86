/*
 * Holds one medicine line of an order as a JSON-mapped value object. Jackson binds each field to
 * the property named in its annotation, and Lombok generates accessors, equality, constructors and
 * a builder.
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
public class OrderedMedicine {

    @JsonProperty("id")
    public String id;

    @JsonProperty("name")
    public String name;

    @JsonProperty("composition")
    public String composition;

    @JsonProperty("type")
    public String type;

    /**
     * Boxed, so an absent quantity stays null rather than becoming zero.
     */
    @JsonProperty("quantity")
    public Integer quantity;

    @JsonProperty("preference")
    public String preference;

    @JsonProperty("dosage")
    public String dosage;

    @JsonProperty("days")
    public Integer days;

    @JsonProperty("frequency")
    public String frequency;

    @JsonProperty("comments")
    public String comments;

    @JsonProperty("uuid")
    public String uuid;

    @JsonProperty("url")
    public String url;

    @JsonProperty("pharmacyRejectionReason")
    public String pharmacyRejectionReason;

    @JsonProperty("category")
    public String category;

    /**
     * Boxed, so three states are possible: true, false, or null when the key is missing.
     */
    @JsonProperty("chronic")
    public Boolean chronic;

}
