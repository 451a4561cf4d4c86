/*
 * Parameters for listing registry connections: a connection type group and an array of class names
 * under 'disabledConnectionsClassNames'.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.enums.ConnectionTypeGroup;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class GetConnectRegistryConnectionsParamsPresModel extends BasePresentationModel {
    @JsonProperty("connectionTypeGroup")
    public ConnectionTypeGroup connectionTypeGroup;

    /**
     * Left out of the JSON when null, which gives different output from an empty array.
     */
    @JsonProperty("disabledConnectionsClassNames")
    public String[] disabledConnectionsClassNames;
}
