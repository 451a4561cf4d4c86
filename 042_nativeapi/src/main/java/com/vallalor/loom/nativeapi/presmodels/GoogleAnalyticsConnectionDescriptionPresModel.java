/*
 * Describes an analytics connection as option lists with selections. Accounts, properties, views,
 * segments and measure sets are arrays of items, and each is paired with an int index for the
 * selected entry. Dimensions and measures instead carry separate arrays of possible and selected
 * complex items. A nested date range, a query partitioning object and three boolean enable flags
 * complete it.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class GoogleAnalyticsConnectionDescriptionPresModel extends BasePresentationModel {
    @JsonProperty("googleAnalyticsAccounts")
    public GoogleAnalyticsBasicItemPresModel[] possibleAccounts;

    /**
     * Int index meant for possibleAccounts; nothing here checks it against the array length. As a
     * primitive, a missing key reads as 0, which is also the index of the first entry.
     */
    @JsonProperty("selectedGaAccountIndex")
    public int selectedAccountIndex;

    @JsonProperty("googleAnalyticsProperties")
    public GoogleAnalyticsBasicItemPresModel[] possibleProperties;

    @JsonProperty("selectedGaPropertyIndex")
    public int selectedPropertyIndex;

    @JsonProperty("googleAnalyticsViews")
    public GoogleAnalyticsBasicItemPresModel[] possibleViews;

    @JsonProperty("selectedGaViewIndex")
    public int selectedViewIndex;

    @JsonProperty("googleAnalyticsPossibleDimensions")
    public GoogleAnalyticsComplexItemPresModel[] possibleDimensions;

    @JsonProperty("googleAnalyticsSelectedDimensions")
    public GoogleAnalyticsComplexItemPresModel[] selectedDimensions;

    @JsonProperty("googleAnalyticsPossibleMeasures")
    public GoogleAnalyticsComplexItemPresModel[] possibleMeasures;

    @JsonProperty("googleAnalyticsSelectedMeasures")
    public GoogleAnalyticsComplexItemPresModel[] selectedMeasures;

    /**
     * Segments use the complex item type for the list but keep a single selected index rather than
     * a selected array.
     */
    @JsonProperty("googleAnalyticsPossibleSegments")
    public GoogleAnalyticsComplexItemPresModel[] possibleSegments;

    @JsonProperty("selectedGaSegmentIndex")
    public int selectedSegmentIndex;

    @JsonProperty("gaMeasureSets")
    public GoogleAnalyticsBasicItemPresModel[] possibleMeasureSets;

    @JsonProperty("selectedGaMeasureSetIndex")
    public int selectedMeasureSetIndex;

    @JsonProperty("googleAnalyticsDateRange")
    public GoogleAnalyticsDateRangePresModel dateRangeModel;

    @JsonProperty("gaBasicItemsEnabled")
    public boolean areBasicItemsEnabled;

    @JsonProperty("gaFiltersEnabled")
    public boolean areFiltersEnabled;

    @JsonProperty("gaDimensionsMeasuresEnabled")
    public boolean areMeasuresDimensionsEnabled;

    @JsonProperty("googleAnalyticsQueryPartitioning")
    public GoogleAnalyticsQueryPartitioningPresModel queryPartitioningModel;
}
