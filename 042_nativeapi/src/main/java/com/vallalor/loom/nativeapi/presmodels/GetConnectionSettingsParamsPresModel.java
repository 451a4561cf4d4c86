/*
 * Request for one connection's settings by id, with extra string attributes in a HashMap keyed by
 * attribute name; a null map is omitted.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

import java.util.HashMap;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class GetConnectionSettingsParamsPresModel extends BasePresentationModel {
    @JsonProperty("connectionId")
    public String connectionId;

    @JsonProperty("connectionAttrs")
    public HashMap<String, String> connectionAttributes;
}
