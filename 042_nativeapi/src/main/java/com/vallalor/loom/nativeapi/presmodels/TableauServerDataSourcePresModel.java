package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

/**
 * A presentation model information about a data source from Tableau Server
 * @see BasePresentationModel
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TableauServerDataSourcePresModel extends BasePresentationModel {
    /**
     * The name of the datasource on Tableau Server.
     */
    public @JsonProperty("datasource") String datasourceName;

    /**
     *  A unique identifier for the datasource on Tableau Server.
     */
    public @JsonProperty("datasourceId") String datasourceId;

    /**
     * The name of the project on Tableau Server that contains this datasource.
     */
    public @JsonProperty("tableauServerProjectName") String projectName;

    /**
     *  The name of the owner of the datasource on Tableau Server.
     */
    public @JsonProperty("tableauServerDatasourceOwner") String owner;

    /**
     * The date the datasource was last modified on Tableau Server.
     */
    public @JsonProperty("tableauServerDatasourceModified") String modifiedDate;

    /**
     * The date the datasource was last extracted on Tableau Server.
     */
    public @JsonProperty("tableauServerDatasourceLastExtract") String lastExtract;

    /**
     *  The user-defined description of the datasource on Tableau Server.
     */
    public @JsonProperty("tableauServerDatasourceDescription") String description;

    /**
     *  The tags associated with the datasource on Tableau Server.
     */
    public @JsonProperty("strings") String[] tags;

    /**
     *  Whether or not this datasource can be connected to via Tableau Server.
     */
    public @JsonProperty("isTableauServerDatasourceConnectable") boolean connectable;

    /**
     *  Whether or not this datasource can be downloaded from Tableau Server.
     */
    public @JsonProperty("isTableauServerDatasourceDownloadable") boolean downloadable;


    /**
     * Serialized as "tableauServerDatasourcePath". This and the other string fields, including
     * tags under the generic key "strings", are omitted when null. The connectable and
     * downloadable flags are primitives, so they are always written and default to false.
     */
    public @JsonProperty("tableauServerDatasourcePath") String path;
}
