/*
 * Names one data connection with a caption and two string-to-string attribute maps, serialized as
 * serverAttrs and privateAttrs; ImportedDataSourcePresModel lists these under dataConnections.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

import java.util.HashMap;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ImportedDataConnectionPresModel extends BasePresentationModel {
    @JsonProperty("name")
    public String name;
    @JsonProperty("caption")
    public String caption;
    /**
     * A null map is omitted entirely, while an empty map is still written.
     */
    @JsonProperty(value="serverAttrs")
    public HashMap<String, String> serverAttributes;
    @JsonProperty(value="privateAttrs")
    public HashMap<String, String> privateAttributes;
}
