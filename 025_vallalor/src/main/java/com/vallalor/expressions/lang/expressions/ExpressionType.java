/*
 * Kinds of expression a compile can be asked for, each carrying a display label; Agg is labelled
 * Aggregate.
 */
package com.vallalor.expressions.lang.expressions;

public enum ExpressionType {
    Scalar("Scalar"),
    Agg("Aggregate"),
    Table("Table"),
    Analytic("Analytic"),
    Any("Any");
    public final String type;

    ExpressionType(String type) {
        this.type = type;
    }
}
