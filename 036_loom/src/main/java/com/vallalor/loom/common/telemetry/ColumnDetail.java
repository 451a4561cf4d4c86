package com.vallalor.loom.common.telemetry;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.opentelemetryendeavour.common.AttributeValue;

/**
 * Object that holds the name, value and datatype of a single Endeavour telemetry column.
 */
public class ColumnDetail {

    public final String columnName;

    public final String value;

    /**
     * Decides how value is parsed before it reaches Endeavour; a null datatype causes the column
     * to be skipped.
     */
    public final AttributeValue.Type datatype;

    @JsonCreator
    public ColumnDetail(
    @JsonProperty("columnName") String columnName,
    @JsonProperty("value") String value,
    @JsonProperty("datatype") AttributeValue.Type datatype
    ) {
        this.columnName = columnName;
        this.value = value;
        this.datatype = datatype;
    }

}
