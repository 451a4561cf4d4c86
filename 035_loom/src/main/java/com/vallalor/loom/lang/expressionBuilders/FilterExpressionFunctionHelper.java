/*
 * Static helpers that wrap expressions in function-call text by plain string concatenation, with
 * no quoting or escaping, so each argument must already be valid expression text.
 */
package com.vallalor.loom.lang.expressionBuilders;

/*
 * Helper class for simple logical functions
*/
public final class FilterExpressionFunctionHelper
{
	public static String contains(String string, String substring)
	{
		return "CONTAINS" + "(" + string + "," + substring + ")";
	}
	
	public static String endsWith(String string, String substring)
	{
		return "ENDSWITH" + "(" + string + "," + substring + ")";
	}
	
	public static String lower(String expression)
	{
		return "LOWER" + "(" + expression + ")";
	}
	
	/**
	 * The parentheses make NOT apply to the whole argument rather than only its first term.
	 */
	public static String not(String expression)
	{
		return "NOT (" + expression + ")";
	}
	
	public static String startsWith(String string, String substring)
	{
		return "STARTSWITH" + "(" + string + "," + substring + ")";
	}
	
	public static String isNull(String logicalExpression)
	{
		return "ISNULL" + "(" + logicalExpression + ")";
	}
	
	public static String str(String expression)
	{
		return "STR" + "(" + expression + ")";
	}
}
