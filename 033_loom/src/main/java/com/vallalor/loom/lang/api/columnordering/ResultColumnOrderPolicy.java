package com.vallalor.loom.lang.api.columnordering;

import com.vallalor.loom.lang.api.OutputField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A column ordering policy that orders output fields based on the order of columns in the computed result.
 */
public class ResultColumnOrderPolicy extends ColumnOrderingPolicy {

    public static String getOrderingPolicyName() {
        return ResultColumnOrderPolicy.class.getName();
    }

    @Override
    public List<OutputField> orderColumns(List<OutputField> schema) {
        // Sorts a copy ascending by resultColumnIndex, so index 0 comes first; the stable sort
        // keeps the input order of fields with equal indexes.
        List<OutputField> ordered_schema = new ArrayList<>(schema);
        Collections.sort(ordered_schema, (field1, field2) ->
                // We orderColumns using resultColumnIndex, the position of each field in the result.
                field1.resultColumnIndex - field2.resultColumnIndex);
        return ordered_schema;
    }
}
