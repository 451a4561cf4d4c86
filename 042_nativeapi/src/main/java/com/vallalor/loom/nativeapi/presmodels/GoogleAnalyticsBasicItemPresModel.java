/*
 * Base analytics list item with name, id and description. It also registers
 * GoogleAnalyticsComplexItemPresModel under 'google-analytics-complex-item' so Jackson can resolve
 * that subtype when type ids are present.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonSubTypes({ @JsonSubTypes.Type(value = GoogleAnalyticsComplexItemPresModel.class, name = "google-analytics-complex-item") })
public class GoogleAnalyticsBasicItemPresModel extends BasePresentationModel {
    @JsonProperty("name")
    public String name;

    // The field id maps to the key 'itemId'.
    @JsonProperty("itemId")
    public String id;

    @JsonProperty("itemDescription")
    public String description;
}
