/*
 * Carries a locale string, read and written under the key 'localePrep', and omitted when null.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class GetSupportedDataSourcesParamsPresModel extends BasePresentationModel {
    @JsonProperty("localePrep")
    public String locale;
}
