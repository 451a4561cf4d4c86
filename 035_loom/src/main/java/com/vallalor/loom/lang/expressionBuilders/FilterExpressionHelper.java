package com.vallalor.loom.lang.expressionBuilders;

/*
 * Help with expressions for physical table filters.
 */
public final class FilterExpressionHelper
{
	/**
	 * Produces (expression) AND NOT (ISNULL(field)), keeping only rows whose field is non-null.
	 * The AND is always written, because addStatement has already written at least the
	 * parentheses.
	 */
	public static String generateExpressionForExcludeNonNull(String expression, String fieldName)
	{
		FilterExpressionBuilder expressionBuilderForExcludeNonNull = new FilterExpressionBuilder();
		expressionBuilderForExcludeNonNull.addStatement(expression);
		expressionBuilderForExcludeNonNull.addIfAnythingWritten("AND");
		expressionBuilderForExcludeNonNull.addFieldValueComparison(fieldName, FilterExpressionComparators.notEquals, null);

		return expressionBuilderForExcludeNonNull.toString();
	}

	/**
	 * Accepts a string representing a quoted string literal and escapes
	 * any internal quotes or apostrophes correctly. Since we always use double quotes for string literals now,
	 * we should only need to escape double quotes, but the issues is we may not exactly know what quoting
	 * method to use, so we use the non-configurable character to output. There may be a user target that doesn't support
	 * anything other than one escape type, and a third party that doesn't support the other.
	 *
	 * The actual identity passed in must unescape the output of this correctly.
	 * The specific algorithm for escaping a character/sequence will be different for different
	 * computations (e.g. the algorithm to escape a sql quote would be different from the escaping
	 * used for something writting dtl which we'd have to call xml escaping for etc.)
	 * The caller of this function must make a poalicy decision on it's desired quote type and the behaviour for unescaping.
	 */
	public static String escapeText(String text)
	{
		// Doubles every ' and " and wraps the result in double quotes: a'b"c becomes "a''b""c".
		// Empty text gives ""; null text throws.
		StringBuilder returnValue = new StringBuilder();
		// Works one UTF-16 char at a time; all other characters, including surrogate halves, pass
		// through unchanged.
		for (char character : text.toCharArray())
		{
			// this string will hold the necessarily escaped version of the char
			String editedCharacter = String.valueOf(character);
			
			// never allow an unescaped instance of character -- can correctly escape a quote inside a quote literal using either:
			//	"foo""bar" (adjacent quotes)
			//	'foo \'bar' (backslash escape)
			if (character == '\'')
			{
				editedCharacter = "''";
			}
			else if (character == '"')
			{
				editedCharacter = "\"\"";
			}

			returnValue.append(editedCharacter);
		}

		return "\"" + returnValue.toString()+ "\"";
	}
}
