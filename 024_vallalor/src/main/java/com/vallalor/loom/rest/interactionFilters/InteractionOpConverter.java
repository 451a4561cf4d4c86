/*
 * Translates REST-layer filter and sort objects into their interaction-language counterparts.
 * convertFlowOperation dispatches on the concrete Filter subtype and recurses into Not, And and Or
 * operands, so a nested filter tree is rebuilt node by node with the same shape.
 * convertSortOperations maps each Sort through convertSortOperation into an immutable list. Both
 * entry points are static and keep no state.
 */
package com.vallalor.loom.rest.interactionFilters;

import com.google.common.collect.ImmutableList;
import com.vallalor.loom.lang.interactionOps.InteractionAndFilter;
import com.vallalor.loom.lang.interactionOps.InteractionExpressionFilter;
import com.vallalor.loom.lang.interactionOps.InteractionFilter;
import com.vallalor.loom.lang.interactionOps.InteractionIsNullFilter;
import com.vallalor.loom.lang.interactionOps.InteractionNotFilter;
import com.vallalor.loom.lang.interactionOps.InteractionOrFilter;
import com.vallalor.loom.lang.interactionOps.InteractionSort;
import com.vallalor.loom.rest.api.flowOperations.AndFilter;
import com.vallalor.loom.rest.api.flowOperations.ExpressionFilter;
import com.vallalor.loom.rest.api.flowOperations.Filter;
import com.vallalor.loom.rest.api.flowOperations.IsNullFilter;
import com.vallalor.loom.rest.api.flowOperations.NotFilter;
import com.vallalor.loom.rest.api.flowOperations.OrFilter;
import com.vallalor.loom.rest.api.flowOperations.Sort;

import java.util.List;

public class InteractionOpConverter {
    /**
     * For a tree And(Expression e, Not(IsNull f)) the result is
     * InteractionAndFilter[InteractionExpressionFilter(e),
     * InteractionNotFilter(InteractionIsNullFilter(f))]. The instanceof checks run in this order,
     * so an object matching several of them takes the first branch.
     */
    public static InteractionFilter convertFlowOperation(Filter filter) {
        // Filters are optional, so null is acceptable.
        if (filter == null) {
            return null;
        }
        if (filter instanceof ExpressionFilter) {
            ExpressionFilter exprFilter = (ExpressionFilter) filter;
            return new InteractionExpressionFilter(exprFilter.getExpression());
        }
        if (filter instanceof IsNullFilter) {
            IsNullFilter notNullFilter = (IsNullFilter) filter;
            return new InteractionIsNullFilter(notNullFilter.getFieldName());
        }
        if (filter instanceof NotFilter) {
            // A null operand comes back from the recursive call as null, giving an
            // InteractionNotFilter that wraps null.
            return new InteractionNotFilter(convertFlowOperation(((NotFilter) filter).getOperand()));
        }
        if (filter instanceof AndFilter) {
            AndFilter andFilter = (AndFilter) filter;
            // Children keep their input order, and Guava's ImmutableList.copyOf throws
            // NullPointerException on a null element, so one child that converts to null fails the
            // whole conversion.
            return new InteractionAndFilter(
                    ImmutableList.copyOf(andFilter.getValues().stream().map(InteractionOpConverter::convertFlowOperation).iterator()));
        }
        if (filter instanceof OrFilter) {
            OrFilter orFilter = (OrFilter) filter;
            return new InteractionOrFilter(
                    ImmutableList.copyOf(orFilter.getValues().stream().map(InteractionOpConverter::convertFlowOperation).iterator()));
        }

        // Reached only by a Filter subtype not handled above: with assertions enabled this throws
        // AssertionError, otherwise the method returns null.
        assert false;
        return null;
    }

    public static List<InteractionSort> convertSortOperations(List<Sort> sort) {
        // A null list and an empty list both yield null rather than an empty list, so a caller
        // sees no difference between them.
        if (sort == null || sort.isEmpty()) {
            return null;
        }
        return ImmutableList.copyOf(sort.stream().map(InteractionOpConverter::convertSortOperation).iterator());
    }

    private static InteractionSort convertSortOperation(Sort sort) {
        // Copies the field name and the ascending flag one to one.
        return new InteractionSort(sort.getField(), sort.isAscending());
    }
}
