/*
 * Top-level imported data source: a name and caption, arrays of columns and connections, and one
 * table relation and one text relation, each nested as its own model type.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ImportedDataSourcePresModel extends BasePresentationModel {
    @JsonProperty("name")
    public String name;
    @JsonProperty("caption")
    public String caption;
    /**
     * Read and written under columnsPrep, not columns.
     */
    @JsonProperty(value="columnsPrep")
    public ImportedColumnPresModel[] columns;
    @JsonProperty("dataConnections")
    public ImportedDataConnectionPresModel[] dataConnections;
    @JsonProperty("tableRelation")
    public ImportedTableRelationPresModel tableRelation;
    @JsonProperty("textRelation")
    public ImportedTextRelationPresModel textRelation;
}
