package com.vallalor.loom.lang.expressionBuilders;

/* Helper class for constructing MAP statements. 
 * 
 * TODO it might be nice if this was something more like IfElsifBuilder, which would have IfBuilder, ElsIfBuilder, and
 * ElseBuilder, which would restrict the possible API that could be called and generated output text.
 */
public class ValueMapBuilder
{
	private final StringBuilder builder = new StringBuilder();

	public boolean isAnythingWritten()
	{
		return builder.length() > 0;
	}

	/**
	 * This must be the first clause. Each clause ends in a newline, and END is appended by end().
	 * Clause order is asserted only with -ea.
	 */
	public void startIf(String expression, String value)
	{
		assert builder.length() == 0;
		builder.append("    IF ").append(expression).append(" THEN ").append(value).append('\n');
	}

	public void elseIf(String expression, String value)
	{
		assert builder.length() != 0;
		builder.append("ELSEIF ").append(expression).append(" THEN ").append(value).append('\n');
	}

	public void elseClause(String value)
	{
		assert builder.length() != 0;
		builder.append("ELSE ").append(value).append('\n');
	}

	public void end()
	{
		// Adds no ELSE itself; call elseClause first if one is needed.
		builder.append("END");
	}

	@Override
	public String toString()
	{
		return builder.toString();
	}
}
