/*
 * Reports that a function's actual return type differs from the expected one, keeping the function
 * name and both restrictions on the error.
 */
package com.vallalor.loom.lang.api.exceptions.frontend;

import com.vallalor.loom.lang.api.types.ExpressionSourceInfo;
import com.vallalor.loom.lang.api.types.TypeRestrictions;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

public class ConflictingReturnType extends ExpressionPropertyError {
    public final String functionName;
    public final TypeRestrictions actualReturnType;
    public final TypeRestrictions expectedReturnType;

    public ConflictingReturnType(@Nonnull TableauErrorCode errorCode,
                                 ExpressionSourceInfo expressionSourceInfo,
                                 String functionName,
                                 TypeRestrictions actualReturnType,
                                 TypeRestrictions expectedReturnType) {
        // Unlike the other type-conflict errors, the message uses each restriction's toString
        // rather than its basic-type i18nString; parameters go in the order function name, actual,
        // expected.
        super(errorCode, expressionSourceInfo, functionName, actualReturnType.toString(), expectedReturnType.toString());
        this.functionName = functionName;
        this.actualReturnType = actualReturnType;
        this.expectedReturnType = expectedReturnType;
    }
}
