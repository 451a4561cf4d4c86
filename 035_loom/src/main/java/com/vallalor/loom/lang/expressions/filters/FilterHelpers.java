/*
 * Builds a replacement user filter whose predicate is just a reference to one calculated field. It
 * takes the entity's first filter, copies that filter's lookup fields, adds the given field to
 * them and wraps everything in a new UserFilter through UserFilterBuilder.
 */
package com.vallalor.loom.lang.expressions.filters;

import com.vallalor.loom.lang.api.logicalmodel.CalculatedEntity;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedField;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;
import com.vallalor.loom.lang.api.logicalmodel.UserFilter;
import com.vallalor.loom.lang.api.logicalmodel.UserFilterBuilder;
import com.vallalor.loom.lang.expressions.compiledExpressions.CompiledIdentifierExpression;
import com.vallalor.loom.lang.expressions.types.LiteralTypeProvider;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FilterHelpers {

    /**
     * Requires calculatedEntity to have at least one filter, since only the filter at index 0 is
     * read. Filters after the first are ignored.
     */
    public static UserFilter replacePredicateWithIdentifier(CalculatedEntity calculatedEntity,
                                                            CalculatedField isolatedAnalyticsField) {
        // Entries are copied into a fresh HashMap so that adding the new field below leaves the
        // original filter's lookup map untouched.
        Map<String, LogicalField> newLookupFields = new HashMap<String, LogicalField>();
        for (Map.Entry<String, LogicalField> entry : calculatedEntity.getFilters().get(0).getLookupFields().entrySet()) {
            newLookupFields.put(entry.getKey(), entry.getValue());
        }

        // This put runs after the copy, so it replaces any copied entry that has the same name as
        // the isolated field.
        newLookupFields.put(isolatedAnalyticsField.getName(), isolatedAnalyticsField);
        // The predicate is typed BOOLEAN and refers to the field by name, with empty sets for both
        // set arguments.
        CompiledIdentifierExpression newFilterCompExpression = new CompiledIdentifierExpression(
                Collections.<String>emptySet(),
                Collections.<String>emptySet(),
                LiteralTypeProvider.BOOLEAN,
                "LEN_RUS_S2",
                isolatedAnalyticsField.nameAsExpression());

        // The node id comes from the first filter, so the new filter takes that filter's place in
        // the model.
        UserFilterBuilder newFilterBuilder = new UserFilterBuilder(calculatedEntity.getFilters().get(0).getNodeId(),
                newFilterCompExpression,
                isolatedAnalyticsField.nameAsExpression(),
                newLookupFields);
        return newFilterBuilder.build();
    }
}
