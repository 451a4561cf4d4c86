/*
 * Result of a fields listing in its second form: the connection id, an optional connection error,
 * an attribute map and an array of Field2PresModel under the fields2 key.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

import java.util.HashMap;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ListFields2ResultPresModel extends BasePresentationModel {
    @JsonProperty("connectionId")
    public String connectionId;
    @JsonProperty("connectionError")
    public ConnectionErrorPresModel error;
    @JsonProperty("connectionAttrs")
    public HashMap<String, String> connectionAttributes;
    @JsonProperty("fields2")
    public Field2PresModel[] fields;
}
