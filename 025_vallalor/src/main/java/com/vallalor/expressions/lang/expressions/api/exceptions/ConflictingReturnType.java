/*
 * Reports that a function's actual return type conflicts with the expected one, keeping the
 * function name and both restrictions.
 */
package com.vallalor.expressions.lang.expressions.api.exceptions;

import com.vallalor.expressions.lang.expressions.api.types.ExpressionSourceInfo;
import com.vallalor.expressions.lang.expressions.api.types.TypeRestrictions;

public class ConflictingReturnType extends ExpressionPropertyError {
    
    public final String functionName;
    public final TypeRestrictions actualReturnType;
    public final TypeRestrictions expectedReturnType;


    public ConflictingReturnType(final ExpressionSourceInfo expressionSourceInfo, final String functionName,
            final TypeRestrictions actualReturnType, final TypeRestrictions expectedReturnType) {
        // Unlike the other conflict exceptions, these message parameters use each restriction's
        // toString rather than its basic-type i18nString, with the actual type before the expected
        // one.
        super(expressionSourceInfo, functionName, actualReturnType.toString(), expectedReturnType.toString());
        this.functionName = functionName;
        this.actualReturnType = actualReturnType;
        this.expectedReturnType = expectedReturnType;
    }
}
