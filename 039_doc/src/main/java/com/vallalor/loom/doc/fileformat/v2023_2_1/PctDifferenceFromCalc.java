/*
 * A difference-from calculation type that shares every field with its base. Its own Jackson
 * creator forwards the four properties, and it differs from DifferenceFromCalc only by its class.
 */
package com.vallalor.loom.doc.fileformat.v2023_2_1;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class PctDifferenceFromCalc extends DifferenceFromBase {

    @JsonCreator
    public PctDifferenceFromCalc(@JsonProperty("groupByColumns") List<String> groupByColumns,
                              @JsonProperty("orderByColumns") List<OrderByColumn> orderByColumns,
                              @JsonProperty("computeUsingColumnName") String computeUsingColumnName,
                              @JsonProperty("differenceFromOptions") DifferenceFromOptions differenceFromOptions) {
        super(groupByColumns, orderByColumns, computeUsingColumnName, differenceFromOptions);
    }

}
