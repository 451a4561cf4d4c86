/*
 * Response listing supported data sources as an array plus a metadata error object; the array key
 * is spelled 'supportedDatasources'.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class GetSupportedDataSourcesResultPresModel extends BasePresentationModel {
    @JsonProperty("supportedDatasources")
    public SupportedDataSourcePresModel[] supportedDataSources;

    @JsonProperty("metadataError")
    public MetadataErrorPresModel error;
}
