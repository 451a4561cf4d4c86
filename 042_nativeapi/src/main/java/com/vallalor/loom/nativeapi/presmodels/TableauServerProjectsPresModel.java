package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

/**
 * Projects from Tableau Server.
 * @see BasePresentationModel
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TableauServerProjectsPresModel extends BasePresentationModel {

    /**
     * The names of all projects present on Tableau Server.
     */
    public @JsonProperty("tableauServerProjectNames") String[] projects;

    /**
     * The name of the currently selected project on Tableau Server.
     */
    public @JsonProperty("tableauServerProjectName") String selectedProject;

}
