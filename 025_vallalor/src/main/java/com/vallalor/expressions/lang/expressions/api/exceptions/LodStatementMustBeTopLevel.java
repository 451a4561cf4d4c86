package com.vallalor.expressions.lang.expressions.api.exceptions;

import com.vallalor.expressions.lang.expressions.api.types.ExpressionSourceInfo;

/**
 * Thrown by ExpressionsParser when a LOD statement is nested inside of another Lod statement
 *
 * example
 * {:Fixed [city]:{1:Fixed [city]:sum([Sales])} * sum([Sales]
 */
public class LodStatementMustBeTopLevel extends ExpressionPropertyError {
    /**
     * This class checks nothing; it only records where the nested LOD statement was found.
     */
    public LodStatementMustBeTopLevel(ExpressionSourceInfo location) {
        super(location);
    }
}
