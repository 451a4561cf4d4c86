package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

/**
 * Output of the command  which enumerates stored procedures.
 * @see BasePresentationModel
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class StoredProcedureEnumerationPresModel extends BasePresentationModel {
    /**
     * Sent under the key "storedProcedures". When null the key is absent instead of an empty
     * array.
     */
    public @JsonProperty("storedProcedures") String[] storedProcInfos;
}
