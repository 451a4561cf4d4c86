/*
 * Result of a server object listing: the connection id, an optional connection error, a
 * ConnectionInfoPresModel and the connection attributes, with null members omitted from the JSON.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

import java.util.HashMap;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ListServerObjectsResultPresModel extends BasePresentationModel {
    @JsonProperty("connectionId")
    public String connectionId;
    @JsonProperty("connectionError")
    public ConnectionErrorPresModel error;
    @JsonProperty("connectionInfo")
    public ConnectionInfoPresModel connectionInfo;
    @JsonProperty("connectionAttrs")
    public HashMap<String, String> connectionAttributes;
}
