package com.vallalor.expressions.lang.expressions.api.types;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * MINIMAL_CLASS stores each implementation's class name, relative to this package, under
 * "sourceInfoType"; renaming or moving an implementation changes the JSON and stops older JSON
 * from reading back.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.MINIMAL_CLASS, include = JsonTypeInfo.As.PROPERTY, property = "sourceInfoType")
public interface ExpressionSourceInfo extends SourceInfo {

    /**
     * Gets the expression string where the error occurred
     *
     * @return The expression string
     */
    String getExpression();

    /**
     * Gets the line where the error occurred
     *
     * @return The line nubmer in the expression
     */
    int getStartline();

    /**
     * Gets the offset from the start of the line where the error occurred starts
     *
     * @return The offset from the start of the line
     */
    int getStartOffset();

    /**
     * Gets the line where the error occurred ends
     *
     * @return The line nubmer in the expression
     */
    int getEndLine();

    /**
     * Gets the offset from the start of the line where the error occurred ends
     *
     * @return The offset from the start of the line
     */
    int getEndOffset();
}
