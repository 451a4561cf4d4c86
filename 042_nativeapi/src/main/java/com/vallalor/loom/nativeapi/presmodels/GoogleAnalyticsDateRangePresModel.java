/*
 * Date range for an analytics query: start and end date objects, the list of preset options and
 * the index of the chosen one.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class GoogleAnalyticsDateRangePresModel extends BasePresentationModel {
    @JsonProperty("googleAnalyticsStartDate")
    public GoogleAnalyticsDatePresModel startDate;

    @JsonProperty("googleAnalyticsEndDate")
    public GoogleAnalyticsDatePresModel endDate;

    @JsonProperty("googleAnalyticsDateRangeOptions")
    public GoogleAnalyticsDateRangeOptionPresModel[] dateRangeOptions;

    /**
     * Index into dateRangeOptions; it is not checked here and reads as 0 when the key is absent.
     */
    @JsonProperty("selectedOptionIndex")
    public int selectedIndex;
}
