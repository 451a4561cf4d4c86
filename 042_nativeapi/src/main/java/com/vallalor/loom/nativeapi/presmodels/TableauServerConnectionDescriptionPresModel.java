package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

/**
 * The connection description string parts.
 * @see BasePresentationModel
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TableauServerConnectionDescriptionPresModel extends BasePresentationModel {
    /** Name of a Tableau Server */
    public @JsonProperty("tableauServerName") String serverName;

    /** Name of a Tableau Server user */
    public @JsonProperty("tableauServerUsername") String username;

    /** Name of a Tableau Server datasource   */
    public @JsonProperty("datasource") String selectedDSName;
}
