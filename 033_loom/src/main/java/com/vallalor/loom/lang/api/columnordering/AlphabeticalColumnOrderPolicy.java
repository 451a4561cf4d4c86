package com.vallalor.loom.lang.api.columnordering;

import com.vallalor.loom.lang.api.OutputField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A column ordering policy that orders output fields alphabetically by name.
 */
public class AlphabeticalColumnOrderPolicy extends ColumnOrderingPolicy {

    /**
     * Returns the fully qualified class name, which is the form findOrderingPolicyFromName passes
     * to Class.forName.
     */
    public static String getOrderingPolicyName() {
        return AlphabeticalColumnOrderPolicy.class.getName();
    }

    @Override
    public List<OutputField> orderColumns(List<OutputField> schema) {
        // Sorts a copy so the caller's list is left unchanged; Collections.sort is stable, so
        // fields with equal names keep their input order.
        List<OutputField> ordered_schema = new ArrayList<>(schema);
        // Sort the list of columns by column name.
        Collections.sort(ordered_schema, (field1, field2) ->  field1.name.compareTo(field2.name));
        return ordered_schema;
    }
}
