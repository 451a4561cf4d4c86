package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.enums.DataType;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

/**
 * Info associated with a column to text scan
 * @see BasePresentationModel
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TextScanColumnPresModel extends BasePresentationModel {
    /**
     * Name of the column
     */
    public @JsonProperty("name") String name;

    /**
     *  Boolean indicating whether this column is hidden in the UX
     */
    public @JsonProperty("isHidden") boolean isHidden;

    /**
     * Enum indicating the column data type (string, date, etc)
     */
    public @JsonProperty("dataType") DataType dataType;

    /**
     * String indicating the columns collation
     */
    public @JsonProperty("columnCollation") String collation;

    /**
     * Long indicating ordinal position within datasource
     */
    public @JsonProperty("datasourceOrdinal") long ordinal;

    /**
     * Boolean indicating whether column was generated
     */
    public @JsonProperty("isGenerated") boolean isGenerated;
}
