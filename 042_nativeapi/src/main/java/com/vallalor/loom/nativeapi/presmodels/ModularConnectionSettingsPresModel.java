/*
 * Wraps connection dialog JSON as a single string, so the nested document is sent as escaped text
 * rather than as a JSON object.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ModularConnectionSettingsPresModel extends BasePresentationModel {
    @JsonProperty("connectionDialogJson")
    public String connectionDialogJson;
}
