/*
 * The kinds an expression can be compiled as, each with a display name; Agg is shown as
 * "Aggregate".
 */
package com.vallalor.loom.lang.expressions;

public enum ExpressionType {
    Scalar("Scalar"),
    Agg("Aggregate"),
    Table("Table"),
    Analytic("Analytic"),
    Any("Any"),
    ;

    public final String type;

    ExpressionType(String type) {
        this.type = type;
    }
}
