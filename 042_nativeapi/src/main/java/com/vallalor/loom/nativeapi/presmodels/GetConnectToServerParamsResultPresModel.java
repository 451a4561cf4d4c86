/*
 * Result holder that carries connect-to-server parameters and a connectivity library error object,
 * each omitted from the JSON when null.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class GetConnectToServerParamsResultPresModel extends BasePresentationModel {
    @JsonProperty("connectToServerParams")
    public ConnectToServerParamsPresModel connectToServerParams;

    /**
     * The field named error maps to the key 'connectivityLibError'.
     */
    @JsonProperty("connectivityLibError")
    public ConnectivityLibErrorPresModel error;
}
