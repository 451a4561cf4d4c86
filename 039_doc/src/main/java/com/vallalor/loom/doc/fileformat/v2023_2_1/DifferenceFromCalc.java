/*
 * A difference-from calculation that adds nothing to its base. Its own Jackson creator passes the
 * four properties straight up, so JSON can bind to this subtype.
 */
package com.vallalor.loom.doc.fileformat.v2023_2_1;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class DifferenceFromCalc extends DifferenceFromBase {

    @JsonCreator
    public DifferenceFromCalc(@JsonProperty("groupByColumns") List<String> groupByColumns,
                      @JsonProperty("orderByColumns") List<OrderByColumn> orderByColumns,
                      @JsonProperty("computeUsingColumnName") String computeUsingColumnName,
                      @JsonProperty("differenceFromOptions") DifferenceFromOptions differenceFromOptions) {
        super(groupByColumns, orderByColumns, computeUsingColumnName, differenceFromOptions);
    }

}
