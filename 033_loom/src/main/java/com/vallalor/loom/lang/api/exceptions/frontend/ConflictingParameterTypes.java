/*
 * Reports that the argument types given to a function conflict, tying the error to an expression's
 * property through ExpressionPropertyError.
 */
package com.vallalor.loom.lang.api.exceptions.frontend;

import com.vallalor.loom.lang.api.types.ExpressionSourceInfo;
import com.vallalor.loom.lang.api.types.TypeRestrictions;
import com.elverel.server.status.reporting.TableauErrorCode;

import java.util.List;

import javax.annotation.Nonnull;

public class ConflictingParameterTypes extends ExpressionPropertyError {
    public final String functionName;
    public final List<TypeRestrictions> parameterTypes;

    public ConflictingParameterTypes(@Nonnull TableauErrorCode errorCode,
                                     ExpressionSourceInfo expressionSourceInfo,
                                     String functionName,
                                     List<TypeRestrictions> parameterTypes) {
        // The function name and an array of each parameter's basic-type i18nString, in list order,
        // are passed on as message parameters.
        super(errorCode, expressionSourceInfo, functionName,
                parameterTypes.stream().map(p -> p.coerceToBasicType().i18nString).toArray());
        this.functionName = functionName;
        this.parameterTypes = parameterTypes;
    }
}
