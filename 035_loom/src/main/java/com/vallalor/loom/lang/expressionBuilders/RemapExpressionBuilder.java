package com.vallalor.loom.lang.expressionBuilders;

import com.vallalor.loom.lang.api.logicalmodel.LogicalField;

/* Helper class for building case expression for remapping a particular column's value to multiple other values.
 * 
 * Manages the building of the end result by 
 * 1) remapping a column to multiple values
 * 2) mapping of column with null value to another value
 * 3) float type will need to be checked with epsilon
 * 
 * TODO: For string target, there will be potential issue if we use null (ie." then null"), or if the source contains empty string ("")
 */

public class RemapExpressionBuilder
{
	/**
	 * 1e-14, the same default as FilterExpressionBuilder.
	 */
	public static final Double DEFAULT_FLOATING_EPSILON = Math.pow(10, -14);
	private final StringBuilder builder = new StringBuilder();
	private double epsilon;
	private boolean isRealField;
	private boolean isStrField;
	/**
	 * Holds the null-source mapping; only the last one added is kept.
	 */
	private IfAndOnlyIfBuilder ifAndOnlyIfBuilder = new IfAndOnlyIfBuilder();

	public RemapExpressionBuilder(boolean isStrField, boolean isRealField, double epsilon)
	{
		this.epsilon = epsilon;
		this.isRealField = isRealField;
		this.isStrField = isStrField;
	}

	public RemapExpressionBuilder(boolean isStrField, boolean isRealField)
	{
		this(isStrField, isRealField, DEFAULT_FLOATING_EPSILON);
	}

	public boolean isAnythingWritten()
	{
		return builder.length() > 0;
	}

	// adding null if the value is null (for statement other than the ISNULL check)
	private String addValue(String value)
	{
		return value == null ? "NULL" : value;
	}

	/* example output: 
	 * CASE [column_name]
	 * (or CASE STR([column_name]) for string fields)
	 */
	private void addCase(String columnName)
	{
		String columnNameExpr = LogicalField.nameToExpression(columnName);
		// String fields are matched through STR(...), so WHEN values must be string literals.
		columnNameExpr = isStrField ? String.format("STR(%s)" , columnNameExpr) : columnNameExpr;
		String caseStatement = String.format("CASE %s ", columnNameExpr);
		builder.append(caseStatement);
	}

	/* this accepts mapping of [columnName] values(sourceVal) --> [columnName] values(targetVal)
	 * eg. WHEN sourceVal THEN targetVal 
	 */
	private void addWhen(String whenString, String thenString)
	{
		String whenStatement = String.format("WHEN %s THEN %s ", addValue(whenString), addValue(thenString));
		builder.append(whenStatement);
	}

	/**
	 * Adding ISNULL so that it is in the format of:
	 * IIF(ISNULL([columnName]),[thenString], [rest of the expression])
	 */
	private void addIfAndOnlyIfToHandleNull(String columnName, String thenString)
	{
		String columnNameExpr = LogicalField.nameToExpression(columnName);
		columnNameExpr = isStrField ? String.format("STR(%s)" , columnNameExpr) : columnNameExpr;
		String nullCheck = String.format("ISNULL(%s)", columnNameExpr);
		// Writes nothing to builder, so a later non-null mapping still opens the CASE. The mapping
		// is applied as the outer IIF in toString.
		ifAndOnlyIfBuilder
				.setPredicate(nullCheck)
				.setTrueStatement(thenString);
	}

	/**
	 * Add epsilon check when comparing a remap case statement on a FLOAT type column
	 * 
	 * Example outputs: 
	 * 		IF ISNULL([column_name]) THEN targetVal
	 * 		IF ABS([column_name]-sourceVal)<=epsilon THEN targetVal
	 * 		ELSEIF ABS([column_name]-sourceVal)<=epsilon THEN targetVal
	 */
	private void addConditionForRealType(String columnName, String sourceExpression, String targetExpression, String conditionType) 
	{
		String fieldNameExpression = LogicalField.nameToExpression(columnName);

		String condition;
		if(sourceExpression == null) 
		{
			condition = String.format("ISNULL(%s)", fieldNameExpression);
		} 
		else 
		{
			// A source of 2.5 with epsilon 1e-14 gives ABS(e-2.5)<=1.0E-14.
			condition = String.format("ABS(%s-%s)%s%s", fieldNameExpression, addValue(sourceExpression), FilterExpressionComparators.lessThanOrEqual.expr, Double.toString(epsilon));
		}

		// The trailing space lets the next ELSEIF or ELSE append directly.
		String ifStatement = String.format("%s %s THEN %s ", conditionType, condition, addValue(targetExpression));
		builder.append(ifStatement);
	}

	/** This method will construct the CASE WHEN .. or IIF(..) expression given a sourceExpression and a targetExpression
	 * The following are the possible format:
	 * 
	 * CASE [column_name]
	 *  WHEN sourceExpression THEN targetExpression
	 *  
	 * CASE [column_name] 
	 * 	WHEN sourceExpression THEN targetExpression (*WHEN/THEN pair can be added repeatedly based on the number of sourceExression values to be remapped to this targetExpression value)
	 *  WHEN sourceExpression THEN targetExpression
	 *  
	 * IIF(ISNULL([column_name]), targetExpression, 
	 * 		CASE [column_name]
	 * 		WHEN sourceExpression THEN targetExpression
	 * 
	 * IF ISNULL([column_name]) THEN targetExpression
	 *  
	 * IF ABS([column_name]-sourceExpression)<=epsilon THEN targetExpression
	 * 		ELSEIF ABS([column_name]-sourceExpression)<=epsilon THEN targetExpression (*ELSEIF/THEN pair can be added repeatedly, including the condition for ISNULL*)
	 */
	public void addCaseWhenOrIfElse(String columnName, String sourceExpression, String targetExpression)
	{
		// first time, we add either "IF"/"IF ISNULL" (real type), the ISNULL predicate of an IIF, or CASE (other types)
		if (!isAnythingWritten())
		{
			// Real fields are checked first, so a null source becomes an IF ISNULL(...) branch
			// inside the chain instead of an IIF.
			if(isRealField)
			{
				addConditionForRealType(columnName, sourceExpression, targetExpression, "IF");
			}
			else
			{
				if(sourceExpression == null)
				{
					addIfAndOnlyIfToHandleNull(columnName, targetExpression);
				}
				else
				{
					addCase(columnName);
					addWhen(sourceExpression, targetExpression);
				}
			}
		}
		else
		{
			if(isRealField)
			{
				addConditionForRealType(columnName, sourceExpression, targetExpression, "ELSEIF");
			}
			else
			{
				if(sourceExpression == null)
				{
					addIfAndOnlyIfToHandleNull(columnName, targetExpression);
				}
				else
				{
					addWhen(sourceExpression, targetExpression);
				}
			}
		}
	}

	/* example output:
	 * ELSE "[default value]" END
	*/
	public void addElseAndEnd(boolean needStringify, String elseExpression)
	{
		// With no mappings, or only a null mapping, just the else value is written, with no END.
		// toString then uses it as the IIF false branch, e.g. IIF((ISNULL(e)), (0), (e)).
		if (isAnythingWritten())
		{
			elseExpression = needStringify ? String.format("STR(%s)", elseExpression) :  elseExpression;
			// The same close serves both CASE...WHEN and IF...ELSEIF chains.
			String elseAndEndStatement = String.format("ELSE %s END", elseExpression);
			builder.append(elseAndEndStatement);
		}
		else
		{
			builder.append(needStringify ? String.format("STR(%s)", elseExpression) : elseExpression);
		}
	}
	
	@Override
	public String toString()
	{
		String caseOrIfStatement = this.builder.toString();
		// Call this after addElseAndEnd. An IIF is produced only when a null mapping has set a
		// predicate and a non-null target.
		this.ifAndOnlyIfBuilder.setFalseStatement(caseOrIfStatement);
		if(this.ifAndOnlyIfBuilder.isValid())
		{
			return this.ifAndOnlyIfBuilder.toString();
		}
		else
		{
			return this.builder.toString();
		}

	}
}
