/*
 * Holds three flags and three strings for a query partitioning control, serialized by Jackson
 * under the keys named in each @JsonProperty.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class GoogleAnalyticsQueryPartitioningPresModel extends BasePresentationModel {
    @JsonProperty("isVisible")
    public boolean isVisible;
    @JsonProperty("isEnabled")
    public boolean isEnabled;
    @JsonProperty("canPartition")
    public boolean canPartition;
    /**
     * Serialized as queryPartitioningText, not statusText; a null string is dropped from the
     * output.
     */
    @JsonProperty("queryPartitioningText")
    public String statusText;
    @JsonProperty("partitioningButtonLabel")
    public String buttonText;
    @JsonProperty("partitioningButtonTooltip")
    public String buttonTooltip;
}
