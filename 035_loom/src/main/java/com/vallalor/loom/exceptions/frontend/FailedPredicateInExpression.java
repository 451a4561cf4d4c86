/*
 * Expression error for a rule whose predicate failed; the rule name and the predicate text go to
 * ExpressionPropertyError after the source info and are not stored separately.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.ExpressionPropertyError;
import com.vallalor.loom.lang.api.types.ExpressionSourceInfo;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

public class FailedPredicateInExpression extends ExpressionPropertyError {
    public FailedPredicateInExpression(@Nonnull TableauErrorCode errorCode, ExpressionSourceInfo expressionSourceInfo, String ruleName, String predicate) {
        super(errorCode, expressionSourceInfo, ruleName, predicate);
    }
}
