/*
 * Reports that a function's parameter types cannot be reconciled, keeping the function name and
 * the full parameter type list.
 */
package com.vallalor.expressions.lang.expressions.api.exceptions;

import com.vallalor.expressions.lang.expressions.api.types.ExpressionSourceInfo;
import com.vallalor.expressions.lang.expressions.api.types.TypeRestrictions;

import java.util.List;

public class ConflictingParameterTypes extends ExpressionPropertyError {
    public final String functionName;
    public final List<TypeRestrictions> parameterTypes;

    public ConflictingParameterTypes(final ExpressionSourceInfo expressionSourceInfo, final String functionName,
            List<TypeRestrictions> parameterTypes) {
        // Each parameter type is reduced to its basic-type i18nString, and those strings are
        // handed over as one array after the function name.
        super(expressionSourceInfo, functionName,
                parameterTypes.stream().map(parameterType -> parameterType.coerceToBasicType().i18nString).toArray());
        this.functionName = functionName;
        this.parameterTypes = parameterTypes;
    }
}
