/*
 * Collects a predicate and two branch statements through chained setters, then writes them out as
 * one IIF call.
 */
package com.vallalor.loom.lang.expressionBuilders;

public class IfAndOnlyIfBuilder {
	private final StringBuilder builder = new StringBuilder();

	private String predicate;
	private String trueStatement;
	private String falseStatement;

	public IfAndOnlyIfBuilder setPredicate(String predicate)
	{
		this.predicate = predicate;
		return this;
	}

	public IfAndOnlyIfBuilder setTrueStatement(String statement)
	{
		this.trueStatement = statement;
		return this;
	}

	public IfAndOnlyIfBuilder setFalseStatement(String statement)
	{
		this.falseStatement = statement;
		return this;
	}

	/**
	 * Callers check this before toString, which asserts that all three parts are set.
	 */
	public boolean isValid()
	{
		return predicate != null && trueStatement != null && falseStatement != null;
	}

	@Override
	public String toString()
	{
		assert predicate != null;
		assert trueStatement != null;
		assert falseStatement != null;
		// Each part gets its own parentheses, so operators inside a part keep their grouping.
		return String.format("IIF((%s), (%s), (%s))",predicate,trueStatement,falseStatement);
	}
}
