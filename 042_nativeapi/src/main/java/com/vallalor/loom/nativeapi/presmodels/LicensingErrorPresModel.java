/*
 * Licensing error with an enum code and a message, keyed as licensingErrorCode and
 * errorMessagePrep; license lookup and registration results use it as their error member.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.enums.LicensingErrorCode;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class LicensingErrorPresModel extends BasePresentationModel {
    @JsonProperty("licensingErrorCode")
    public LicensingErrorCode errorCode;
    @JsonProperty("errorMessagePrep")
    public String errorMessage;
}
