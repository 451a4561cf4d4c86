/*
 * Each comparator holds the operator text that builders write between the two operands.
 */
package com.vallalor.loom.lang.expressionBuilders;

public enum FilterExpressionComparators
{
	equals("=="), notEquals("<>"), lessThan("<"), lessThanOrEqual("<="), greaterThan(">"), greaterThanOrEqual(">=");

	public final String expr;

	private FilterExpressionComparators(String expr)
	{
		this.expr = expr;
	}

}
