/*
 * Subtype of the basic item that adds a category string and an enabled flag; its type name matches
 * the one registered on the base class.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonTypeName("google-analytics-complex-item")
public class GoogleAnalyticsComplexItemPresModel extends GoogleAnalyticsBasicItemPresModel {
    @JsonProperty("itemCategory")
    public String category;

    @JsonProperty("isEnabled")
    public boolean isEnabled;
}
