package com.vallalor.expressions.lang.expressions.api.exceptions;

import com.vallalor.expressions.lang.expressions.api.types.ExpressionSourceInfo;

/**
 * Thrown by ExpressionsParser when its missing Fixed  in LODStatement example
 * {:Fixed [city]:1:Fixed [city]:sum([city])} missing fixed after first ":",
 */
public class LodStatementMissingFixed extends ExpressionPropertyError {

    /**
     * Only the source location is carried; the error kind is told apart by its class alone.
     */
    public LodStatementMissingFixed(ExpressionSourceInfo location) {
        super(location);
    }
}
