/*
 * Layers interactive operations onto an entity in a fixed order: expression columns first, then
 * the filter, then the sorts. Each step wraps the entity returned by the previous one. A null or
 * empty map, a null filter, or a null or empty sort list skips its step, so with none of them the
 * input entity is returned unchanged.
 */
package com.vallalor.loom.execution.engine.impl;

import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.exceptions.frontend.ExpressionError;
import com.vallalor.loom.lang.api.exceptions.frontend.ConflictingExpressionType;
import com.vallalor.loom.lang.api.exceptions.frontend.ConflictingParameterTypes;
import com.vallalor.loom.lang.api.exceptions.frontend.ConflictingReturnType;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.lang.interactionOps.EntityTransformer;
import com.vallalor.loom.lang.interactionOps.InteractionFilter;
import com.vallalor.loom.lang.interactionOps.InteractionSort;

import java.util.List;
import java.util.Map;

public class InteractiveOpsUtils {

    protected static Entity addInteractiveOps(Entity entity, Map<String,String> fieldExpressionMap, InteractionFilter
            filter, List<InteractionSort> sorts, ExpressionCompiler federationCompiler) throws
            ConflictingExpressionType, ConflictingParameterTypes, ConflictingReturnType, ExpressionError {
        // One endpoint labelled InteractiveOps is passed to every EntityTransformer call made by
        // this method.
        OutputEndpoint outputEndpoint = new OutputEndpoint("InteractiveOps");
        Entity current = entity;
        if (fieldExpressionMap != null && !fieldExpressionMap.isEmpty()) {
            // Columns are added one at a time in the map's iteration order, each wrapping the
            // entity from the previous addition.
            for (Map.Entry<String, String> fieldExpression : fieldExpressionMap.entrySet()) {
                String columnName = fieldExpression.getKey();
                String expression = fieldExpression.getValue();
                current = EntityTransformer.addColumn(outputEndpoint, current, columnName, expression, federationCompiler, null);
            }
        }


        // The filter is applied after every added column and before any sorting.
        if (filter != null) {
            current = EntityTransformer.addFilter(outputEndpoint, current, filter, federationCompiler);
        }

        if (sorts != null && !sorts.isEmpty()) {
            current = EntityTransformer.addSort(outputEndpoint, current, sorts, federationCompiler);
        }

        return current;
    }
}
