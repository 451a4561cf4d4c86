/*
 * One selectable date range choice that pairs a DateRange value with a description under
 * 'itemDescription', the same key the basic item uses.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.enums.DateRange;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class GoogleAnalyticsDateRangeOptionPresModel extends BasePresentationModel {
    @JsonProperty("googleAnalyticsDateRangeOptionType")
    public DateRange optionType;

    @JsonProperty("itemDescription")
    public String description;
}
