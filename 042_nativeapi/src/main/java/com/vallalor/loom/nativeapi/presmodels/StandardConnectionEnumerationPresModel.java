/*
 * Output of enumerating standard connections: an array of connection entries and a tooltip map,
 * each left out of the JSON when null.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

import java.util.HashMap;

/**
 * Output of the command  which enumerates standard connections.
 * @see BasePresentationModel
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class StandardConnectionEnumerationPresModel extends BasePresentationModel {
    public @JsonProperty("standardConnections") String[] standardConnectionInfos;
    /**
     * Serialized under the generic key stringMap, so readers must look up that key, not
     * standardConnectionTooltips, to find the tooltips.
     */
    public @JsonProperty("stringMap") HashMap<String, String> standardConnectionTooltips;
}
