package com.vallalor.loom.lang.expressionBuilders;

import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;

import org.apache.commons.lang3.tuple.Pair;

/* Helper class for constructing filtering expressions.
 * 
 * Helps write expressions with regards to null operations.
 */
public class FilterExpressionBuilder
{

	/**
	 * 1e-14; the tolerance used when equality on a real field is rewritten as a distance check.
	 */
	private static final Double DEFAULT_FLOATING_EPSILON = Math.pow(10, -14);
	private final StringBuilder _builder = new StringBuilder();
	private boolean _isRealField;
	private double epsilon;

	/**
	 * Leaves the field non-real and epsilon at 0.0, so equality comparisons are written exactly.
	 */
	public FilterExpressionBuilder()
	{

	}

	public FilterExpressionBuilder(boolean isRealField)
	{
		_isRealField = isRealField;
		epsilon = DEFAULT_FLOATING_EPSILON;

	}

	public FilterExpressionBuilder(boolean isRealField, double epsilon)
	{
		_isRealField = isRealField;
		this.epsilon = epsilon;
	}

	public boolean isAnythingWritten()
	{
		return _builder.length() > 0;
	}

	private void addNullCheck(String expression)
	{
		_builder.append("(").append("ISNULL").append("(").append(expression).append(")").append(")");
	}
	
	//TODO: come up with a more robust mechanism to avoid translation issues that rely on strings.
	private boolean looksLikeBool(String value)
	{
		return "TRUE".equalsIgnoreCase(value) || "FALSE".equalsIgnoreCase(value);
	}

	
	/** Add some NULL UNSAFE comparison in this form: `fieldname comparator value`
	 * 
	 * @param value the right hand side value.
	 * If value is {@code null}, then the field's NULL values are treated as the right hand side (eg, filtering out
	 * the null values).
	 */
	public void addFieldValueComparison(String fieldName, FilterExpressionComparators comparator,
			String value)
	{
		addExpressionValueComparisonNullUnsafe(LogicalField.nameToExpression(fieldName), comparator, value);
	}

	/** Add some NULL SAFE comparison in this form: `expr comparator value`
	 * 
	 * @param value the right hand side value.
	 * If value is {@code null}, then the expression's NULL values are treated as the right hand side (eg, filtering out
	 * the null values).
	 */
	public void addExpressionValueComparisonNullSafe(String expression, FilterExpressionComparators comparator,
			String value)
	{
		addExpressionValueComparison(expression, comparator, value, true);
	}

	public void addExpressionValueComparisonNullUnsafe(String expression, FilterExpressionComparators comparator,
			String value)
	{
		addExpressionValueComparison(expression, comparator, value, false);
	}

	private void addExpressionValueComparison(String expression, FilterExpressionComparators comparator,
			String value, boolean nullSafe)
	{
		// A null right-hand side goes straight to the null rules in addNullComparison; the
		// nullSafe flag does not apply.
		if (value == null)
		{
			addNullComparison(expression, comparator);
		}
		else
		{
			String leftExpression = expression;
			String rightExpression = value;
			FilterExpressionComparators requestedComparator = comparator;
			// Real values are compared within epsilon. With epsilon 1e-14 and value 2.5, e == 2.5
			// becomes ABS(e-2.5) <= 1.0E-14, and e <> 2.5 becomes ABS(e-2.5) > 1.0E-14.
			if (_isRealField
					&& (comparator == FilterExpressionComparators.equals || comparator == FilterExpressionComparators.notEquals))
			{
				comparator = comparator == FilterExpressionComparators.equals ? FilterExpressionComparators.lessThanOrEqual
						: FilterExpressionComparators.greaterThan;
				leftExpression = String.format("ABS(%s-%s)", leftExpression, rightExpression);
				rightExpression = String.valueOf(epsilon);
			}
			if (nullSafe)
			{
				// This is decided from the comparator as requested, before any real-field rewrite,
				// so for a real field it sees == or <> rather than <= or >.
				boolean includeNulls = requestedComparator == FilterExpressionComparators.notEquals
						|| requestedComparator == FilterExpressionComparators.lessThan
						|| requestedComparator == FilterExpressionComparators.lessThanOrEqual;

				// need to add check that verifies that even the null records get included/excluded properly
				// if the rhs is NOT null

				_builder.append("(").append("(");
				// Checks the raw expression, not the ABS(...) form. Result shape: ((ISNULL(e)) OR
				// (e < v)) or ((NOT (ISNULL(e))) AND (e > v)).
				addNullComparison(expression,
						includeNulls ? FilterExpressionComparators.equals : FilterExpressionComparators.notEquals);
				_builder.append(")");
				addCombiner(includeNulls ? "OR" : "AND");
				_builder.append("(");
			}

			_builder.append(leftExpression).append(' ').append(comparator.expr).append(' ').append(rightExpression);

			if (nullSafe)
			{
				_builder.append(")").append(")");
			}
		}
	}

	/**
	 * Maps each (comparator, right-hand value) pair to the truth values that satisfy it, ordering
	 * null before FALSE before TRUE. A null entry stands for NULL itself. Every comparator is
	 * listed with null, false and true, so a lookup by a non-null comparator never misses.
	 */
	private static final ImmutableMap<Pair<FilterExpressionComparators, Boolean>, Boolean[]> BOOLEAN_FILTER_LOOKUP = ImmutableMap
			.<Pair<FilterExpressionComparators, Boolean>, Boolean[]> builder()
			.put(Pair.of(FilterExpressionComparators.equals, null), new Boolean[] { null })
			.put(Pair.of(FilterExpressionComparators.equals, false), new Boolean[] { false })
			.put(Pair.of(FilterExpressionComparators.equals, true), new Boolean[] { true })
			.put(Pair.of(FilterExpressionComparators.notEquals, null), new Boolean[] { false, true })
			.put(Pair.of(FilterExpressionComparators.notEquals, false), new Boolean[] { null, true })
			.put(Pair.of(FilterExpressionComparators.notEquals, true), new Boolean[] { null, false })
			.put(Pair.of(FilterExpressionComparators.greaterThan, null), new Boolean[] { false, true })
			.put(Pair.of(FilterExpressionComparators.greaterThan, false), new Boolean[] { true })
			.put(Pair.of(FilterExpressionComparators.greaterThan, true), new Boolean[] {})
			.put(Pair.of(FilterExpressionComparators.greaterThanOrEqual, null), new Boolean[] { null, false, true })
			.put(Pair.of(FilterExpressionComparators.greaterThanOrEqual, false), new Boolean[] { false, true })
			.put(Pair.of(FilterExpressionComparators.greaterThanOrEqual, true), new Boolean[] { true })
			.put(Pair.of(FilterExpressionComparators.lessThan, null), new Boolean[] {})
			.put(Pair.of(FilterExpressionComparators.lessThan, false), new Boolean[] { null })
			.put(Pair.of(FilterExpressionComparators.lessThan, true), new Boolean[] { null, false })
			.put(Pair.of(FilterExpressionComparators.lessThanOrEqual, null), new Boolean[] { null })
			.put(Pair.of(FilterExpressionComparators.lessThanOrEqual, false), new Boolean[] { null, false })
			.put(Pair.of(FilterExpressionComparators.lessThanOrEqual, true), new Boolean[] { null, false, true })
			.build();

	/** Add some boolean comparison that accounts for null.
	 * Will add something that checks booleans are equal to some truth value
	 * ie, `expression comparator value`. The lookup table gives the truth values that satisfy
	 * the comparison; if there are none, FALSE is added.
	 */
	public void addExpressionBooleanValueComparison(String expression, FilterExpressionComparators comparator,
			Boolean value)
	{
		// A null comparator finds no entry and fails here with a NullPointerException.
		Boolean[] valsToCheck = BOOLEAN_FILTER_LOOKUP.get(Pair.of(comparator, value));
		if (valsToCheck.length > 0)
		{
			// Parentheses are added only when alternatives are ORed, so the group combines
			// correctly with later terms.
			if (valsToCheck.length > 1)
			{
				startScope();
			}
			for (int i = 0; i < valsToCheck.length; i++)
			{
				if (i > 0)
				{
					addCombiner("OR");
				}
				String valAsStr = null;
				// Identity comparison holds because the table's elements are autoboxed, which
				// yields Boolean.TRUE and Boolean.FALSE. A null entry leaves valAsStr null, which
				// writes an ISNULL check.
				if (valsToCheck[i] == Boolean.TRUE)
				{
					valAsStr = "TRUE";
				}
				else if (valsToCheck[i] == Boolean.FALSE)
				{
					valAsStr = "FALSE";
				}
				this.addExpressionValueComparisonNullSafe(expression, FilterExpressionComparators.equals, valAsStr);
			}
			if (valsToCheck.length > 1)
			{
				endScope();
			}
		}
		else
		{
			// No truth value qualifies, e.g. > TRUE; this is written as (FALSE).
			this.addStatement("FALSE");
		}
	}

	/**
	 * NULL is handled as the smallest value: nothing is below it and everything is at or above it.
	 */
	protected void addNullComparison(String expression, FilterExpressionComparators comparator)
	{
		switch (comparator)
		{
		case equals:
		case lessThanOrEqual:
			addNullCheck(expression);
			break;

		case greaterThanOrEqual:
			// null is treated as the smallest value, so every value is greater than or equal to it
			_builder.append("TRUE");
			break;

		case notEquals:
		case greaterThan:
			// everything except null itself differs from / is greater than null
			_builder.append("NOT ");
			addNullCheck(expression);
			break;

		case lessThan:
			// nothing can be less than null
			_builder.append("FALSE");
			break;

		default:
			// Unreachable while every comparator has a case. Assertions are off without -ea, and
			// then nothing is written.
			assert false;
			break;
		}
	}

	/** Add a range comparison in this form: `startInclusive startOfRange <= fieldname <= endInclusive endOfRange`
	 * 
	 * @param fieldName
	 * @param startOfRange - a non-null value string
	 * @param startInclusive - Should startOfRange actually be included in this range
	 * @param endOfRange - a non-null value string
	 * @param endInclusive - Should endOfRange actually be included in this range
	 */
	public void addFieldValueRange(String fieldName, String startOfRange, boolean startInclusive, String endOfRange,
			boolean endInclusive)
	{
		addExprValueRange(LogicalField.nameToExpression(fieldName), startOfRange, startInclusive, endOfRange,
				endInclusive);
	}

	/** Add a range comparison in this form: `startInclusive startOfRange <= expression <= endInclusive endOfRange`
	 * 
	 * @param expression
	 * @param startOfRange - the least value. Null to match only null values (endOfRange must then be null too).
	 * @param startInclusive - Should startOfRange actually be included in this range
	 * @param endOfRange - the greatest value. Null only when startOfRange is null.
	 * @param endInclusive - Should endOfRange actually be included in this range
	 */
	public void addExprValueRange(String expression, String startOfRange, boolean startInclusive, String endOfRange,
			boolean endInclusive)
	{

		// A null start yields only the ISNULL check; endOfRange and both inclusive flags are
		// ignored.
		if (startOfRange == null)
		{
			// null to one limit, just add this
			assert endOfRange == null;
			addNullCheck(expression);
			return;
		}

		// set comparisons to verify if in range.
		if (looksLikeBool(startOfRange))
		{
			assert looksLikeBool(endOfRange);

			if (startInclusive)
			{
				addExpressionValueComparisonNullUnsafe(expression, FilterExpressionComparators.equals, startOfRange);
			}
			// The comparison is case-insensitive, so TRUE..true counts as one endpoint and is not
			// written twice.
			if (!startOfRange.equalsIgnoreCase(endOfRange) && endInclusive)
			{
				addIfAnythingWritten("OR");
				addExpressionValueComparisonNullUnsafe(expression, FilterExpressionComparators.equals, endOfRange);
			}
		}
		else if (startOfRange.equals(endOfRange))
		{
			if (!startInclusive || !endInclusive)
			{
				// An empty single-point range such as (5, 5) matches nothing.
				_builder.append("FALSE");
			}
			else
			{
				addExpressionValueComparisonNullUnsafe(expression, FilterExpressionComparators.equals,
						startOfRange);
			}
		}
		else
		{
			// Start 1 inclusive and end 5 exclusive give e >= 1 AND e < 5, with no parentheses.
			// Wrap it with startScope/endScope before ORing it with other terms.
			FilterExpressionComparators comparisonStart = startInclusive ? FilterExpressionComparators.greaterThanOrEqual
					: FilterExpressionComparators.greaterThan;
			FilterExpressionComparators comparisonEnd = endInclusive ? FilterExpressionComparators.lessThanOrEqual
					: FilterExpressionComparators.lessThan;
			addExpressionValueComparisonNullUnsafe(expression, comparisonStart, startOfRange);
			addCombiner("AND");
			addExpressionValueComparisonNullUnsafe(expression, comparisonEnd, endOfRange);
		}
	}

	public void addCombiner(String combiner)
	{
		_builder.append(' ').append(combiner).append(' ');
	}

	public void addStatement(String statement)
	{
		startScope();
		_builder.append(statement);
		endScope();
	}

	public void startScope()
	{
		_builder.append('(');
	}

	public void endScope()
	{
		_builder.append(')');
	}

	public void addIfAnythingWritten(String combiner)
	{
		if (isAnythingWritten())
		{
			addCombiner(combiner);
		}
	}

	@Override
	public String toString()
	{
		return _builder.toString();
	}
}
