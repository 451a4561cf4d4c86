/*
 * Bundles the four inputs a compile needs into one object. The fields are final and
 * package-private, and ExpressionCompiler reads them directly. The errors list is held by
 * reference, so compile errors land in the caller's own list.
 */
package com.vallalor.loom.lang.expressions;

import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;

import java.util.List;

/**
 * This struct contains all of the context needed for parsing expressions.
 */
public class ExpressionContext {

    final NodeProperty nodeProperty;
    final EnvironmentTypeProvider typeProvider;
    final ExpressionType expressionType;
    final List<NodePropertyError> errors;

    public ExpressionContext(final NodeProperty nodeProperty,
                             final EnvironmentTypeProvider typeProvider,
                             final ExpressionType expressionType,
                             final List<NodePropertyError> errors) {
        this.nodeProperty = nodeProperty;
        this.typeProvider = typeProvider;
        this.expressionType = expressionType;
        this.errors = errors;
    }

}
