/*
 * One date in an analytics range, held as a string under the key 'isoDate' with a flag for whether
 * it may be edited.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class GoogleAnalyticsDatePresModel extends BasePresentationModel {
    @JsonProperty("isoDate")
    public String iSODate;

    @JsonProperty("isEditable")
    public boolean isEditable;
}
