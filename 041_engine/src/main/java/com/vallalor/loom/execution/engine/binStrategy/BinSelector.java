/*
 * Base type for choosing which columns get binned. It holds no data itself: Jackson writes and
 * reads the concrete selector through a "binSelector" property whose value names one of the four
 * registered subclasses.
 */
package com.vallalor.loom.execution.engine.binStrategy;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "binSelector")
@JsonSubTypes({
    @JsonSubTypes.Type(value = BinSpecifiedIndex.class, name = "BinSpecifiedIndex"),
    @JsonSubTypes.Type(value = BinAllColumns.class, name = "BinAllColumns"),
    @JsonSubTypes.Type(value = BinNoColumns.class, name = "BinNoColumns"),
    @JsonSubTypes.Type(value = BinSpecifiedColumnNames.class, name = "BinSpecifiedColumnNames")}
)
/**
 * This class specifies which columns to bin.
 *
 */
public class BinSelector {

}
