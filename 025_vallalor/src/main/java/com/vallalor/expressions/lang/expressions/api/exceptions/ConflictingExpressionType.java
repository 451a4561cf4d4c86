/*
 * Reports that a proposed type restriction cannot be reconciled with an expression's existing one,
 * and keeps both restrictions for callers.
 */
package com.vallalor.expressions.lang.expressions.api.exceptions;

import com.vallalor.expressions.lang.expressions.api.types.TypeRestrictions;

public class ConflictingExpressionType extends ExpressionUserException {
    public final TypeRestrictions initialRestrictions;
    public final TypeRestrictions conflictingRestrictions;

    public ConflictingExpressionType(TypeRestrictions initialRestrictions, TypeRestrictions conflictingRestrictions) {
        // The message parameters are the basic-type i18nString of each side, initial first and
        // conflicting second; the full restrictions stay in the fields.
        super(initialRestrictions.coerceToBasicType().i18nString, conflictingRestrictions.coerceToBasicType().i18nString);

        this.initialRestrictions = initialRestrictions;
        this.conflictingRestrictions = conflictingRestrictions;
    }
}
