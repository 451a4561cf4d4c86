/*
 * Result of a fields listing: the connection id, an optional connection error, connection
 * attributes and FieldPresModel entries under fields. It has the same layout as
 * ListFields2ResultPresModel apart from the element type and key.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

import java.util.HashMap;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ListFieldsResultPresModel extends BasePresentationModel {
    @JsonProperty("connectionId")
    public String connectionId;
    @JsonProperty("connectionError")
    public ConnectionErrorPresModel error;
    @JsonProperty("connectionAttrs")
    public HashMap<String, String> connectionAttributes;
    @JsonProperty("fields")
    public FieldPresModel[] fields;
}
