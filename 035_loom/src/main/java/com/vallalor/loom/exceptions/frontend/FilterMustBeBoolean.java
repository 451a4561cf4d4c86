/*
 * Expression error for a filter expression whose type is not boolean.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.ExpressionPropertyError;
import com.vallalor.loom.lang.api.types.ExpressionSourceInfo;
import com.vallalor.loom.lang.api.types.TypeRestrictions;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

public class FilterMustBeBoolean extends ExpressionPropertyError {
    public FilterMustBeBoolean(@Nonnull TableauErrorCode errorCode, ExpressionSourceInfo expressionSourceInfo, String expression, TypeRestrictions type) {
            // The type restrictions are reduced to a basic type, and that type's i18nString is
            // passed after the expression text instead of the restrictions object.
            super(errorCode, expressionSourceInfo, expression, type.coerceToBasicType().i18nString);
        }
}
