/*
 * Describes one imported column as a Jackson-mapped JSON object: its names, caption, connection,
 * data type, roles, aggregation, calculation formula, class and position.
 * ImportedDataSourcePresModel holds an array of these.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.enums.AggType;
import com.vallalor.loom.nativeapi.enums.ColumnClass;
import com.vallalor.loom.nativeapi.enums.DataType;
import com.vallalor.loom.nativeapi.enums.FieldRole;
import com.vallalor.loom.nativeapi.enums.FieldType;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

/**
 * NON_NULL drops null strings and enums from the output, but the booleans and the long ordinal are
 * always written, as false and 0 when never set.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ImportedColumnPresModel extends BasePresentationModel {
    /**
     * The field name and JSON key differ here: code uses name while the JSON uses columnName.
     */
    @JsonProperty("columnName")
    public String name;
    @JsonProperty("remoteName")
    public String remoteName;
    @JsonProperty("caption")
    public String caption;
    @JsonProperty("isHidden")
    public boolean isHidden;
    @JsonProperty("connectionName")
    public String connectionName;
    @JsonProperty("dataType")
    public DataType dataType;
    @JsonProperty("fieldRole")
    public FieldRole role;
    @JsonProperty("defaultFieldRole")
    public FieldRole defaultRole;
    @JsonProperty("fieldType")
    public FieldType fieldType;
    @JsonProperty("aggregation")
    public AggType aggType;
    @JsonProperty("isCalculated")
    public boolean isCalculated;
    @JsonProperty("formula")
    public String formula;
    @JsonProperty("columnClass")
    public ColumnClass columnClass;
    @JsonProperty("semanticRole")
    public String semanticRole;
    @JsonProperty("datasourceOrdinal")
    public long ordinal;
}
