/*
 * Walks an ANTLR parse tree of a formula and builds a tree of compiled expressions on an operand
 * stack while it infers and checks types. Each enter callback either pushes a finished leaf such
 * as a literal or field, or pushes an empty call, CASE, FIXED or OVER node. Each exit pops the
 * child entries above that node, types them through the type providers and attaches them, so the
 * node becomes the single result. A parallel stack of expression kinds controls which functions
 * may resolve at each level. Syntax-error rules only add to an error list, so the walk always
 * finishes. After the walk, callers call refine() repeatedly until it returns false.
 */
package com.vallalor.expressions.lang.expressions;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ListMultimap;
import com.elverel.maestro.logicalQuery.instance.DataTypeEncodingsEnum;
import com.vallalor.expressions.aqlFormat.FixedGroupBysType;
import com.vallalor.expressions.aqlFormat.FixedType;
import com.vallalor.expressions.aqlFormat.FrameType;
import com.vallalor.expressions.aqlFormat.FuncallType;
import com.elverel.maestro.logicalQuery.instance.OrderByDirectionEnum;
import com.vallalor.expressions.aqlFormat.OrderBysExpressionType;
import com.vallalor.expressions.aqlFormat.OrderBysType;
import com.vallalor.expressions.aqlFormat.OverExpType;
import com.vallalor.expressions.aqlFormat.PartitionBysType;
import com.vallalor.loom.aqlFormat.ShapeTypeEnum;
import com.vallalor.loom.common.CollationUtils;
import com.vallalor.expressions.lang.expressions.api.CompiledExpression;
import com.vallalor.expressions.lang.expressions.api.ExpressionTypeProvider;
import com.vallalor.expressions.lang.expressions.api.exceptions.AggregationFunctionNotSupported;
import com.vallalor.expressions.lang.expressions.api.exceptions.CaseStatementMissingCaseExpression;
import com.vallalor.expressions.lang.expressions.api.exceptions.CaseStatementMissingEnd;
import com.vallalor.expressions.lang.expressions.api.exceptions.CaseStatementMissingThen;
import com.vallalor.expressions.lang.expressions.api.exceptions.CaseStatementMissingThenExpression;
import com.vallalor.expressions.lang.expressions.api.exceptions.CaseStatementMissingWhen;
import com.vallalor.expressions.lang.expressions.api.exceptions.CaseStatementMissingWhenExpression;
import com.vallalor.expressions.lang.expressions.api.exceptions.ConflictingExpressionType;
import com.vallalor.expressions.lang.expressions.api.exceptions.ConflictingParameterTypes;
import com.vallalor.expressions.lang.expressions.api.exceptions.ConflictingReturnType;
import com.vallalor.expressions.lang.expressions.api.exceptions.DateLiteralFormatNotSupported;
import com.vallalor.expressions.lang.expressions.api.exceptions.DateLiteralIncomplete;
import com.vallalor.expressions.lang.expressions.api.exceptions.ExpressionPropertyError;
import com.vallalor.expressions.lang.expressions.api.exceptions.ExpressionPropertyWrapper;
import com.vallalor.expressions.lang.expressions.api.exceptions.ExpressionStackMissingParams;
import com.vallalor.expressions.lang.expressions.api.exceptions.FieldReferenceIncomplete;
import com.vallalor.expressions.lang.expressions.api.exceptions.FunctionCallMissingCloseParen;
import com.vallalor.expressions.lang.expressions.api.exceptions.IfStatementMissingCondition;
import com.vallalor.expressions.lang.expressions.api.exceptions.IfStatementMissingElse;
import com.vallalor.expressions.lang.expressions.api.exceptions.IfStatementMissingElseExpression;
import com.vallalor.expressions.lang.expressions.api.exceptions.IfStatementMissingElseIf;
import com.vallalor.expressions.lang.expressions.api.exceptions.IfStatementMissingElseIfCondition;
import com.vallalor.expressions.lang.expressions.api.exceptions.IfStatementMissingElseIfThen;
import com.vallalor.expressions.lang.expressions.api.exceptions.IfStatementMissingElseIfThenExpression;
import com.vallalor.expressions.lang.expressions.api.exceptions.IfStatementMissingEnd;
import com.vallalor.expressions.lang.expressions.api.exceptions.IfStatementMissingThen;
import com.vallalor.expressions.lang.expressions.api.exceptions.IfStatementMissingThenExpression;
import com.vallalor.expressions.lang.expressions.api.exceptions.LodStatementMissingBrackets;
import com.vallalor.expressions.lang.expressions.api.exceptions.LodStatementMissingColon;
import com.vallalor.expressions.lang.expressions.api.exceptions.LodStatementMissingFixed;
import com.vallalor.expressions.lang.expressions.api.exceptions.LodStatementMissingLeftBracket;
import com.vallalor.expressions.lang.expressions.api.exceptions.LodStatementMissingRightBracket;
import com.vallalor.expressions.lang.expressions.api.exceptions.LodStatementMustBeTopLevel;
import com.vallalor.expressions.lang.expressions.api.exceptions.LodStatementNestedExpressionsNotSupported;
import com.vallalor.expressions.lang.expressions.api.exceptions.OrderbyMissingColon;
import com.vallalor.expressions.lang.expressions.api.exceptions.OrderbyMissingEndBracket;
import com.vallalor.expressions.lang.expressions.api.exceptions.OrderbyMissingFunction;
import com.vallalor.expressions.lang.expressions.api.exceptions.OrderbyMissingOrder;
import com.vallalor.expressions.lang.expressions.api.exceptions.OrderbyMissingStartBracket;
import com.vallalor.expressions.lang.expressions.api.exceptions.PartitionMissingColon;
import com.vallalor.expressions.lang.expressions.api.exceptions.PartitionMissingEndBracket;
import com.vallalor.expressions.lang.expressions.api.exceptions.PartitionMissingOrderby;
import com.vallalor.expressions.lang.expressions.api.exceptions.PartitionMissingPartitions;
import com.vallalor.expressions.lang.expressions.api.exceptions.PartitionMissingStartBracket;
import com.vallalor.expressions.lang.expressions.api.exceptions.StringLiteralIncomplete;
import com.vallalor.expressions.lang.expressions.api.exceptions.UnknownFieldInExpression;
import com.vallalor.expressions.lang.expressions.api.exceptions.UnknownFunction;
import com.vallalor.expressions.lang.expressions.api.types.BasicType;
import com.vallalor.expressions.lang.expressions.api.types.ExpressionFunction;
import com.vallalor.expressions.lang.expressions.api.types.ExpressionSourceInfo;
import com.vallalor.expressions.lang.expressions.api.types.FieldType;
import com.vallalor.expressions.lang.expressions.api.types.SourceInfo;
import com.vallalor.expressions.lang.expressions.api.types.TypeRestriction;
import com.vallalor.expressions.lang.expressions.api.types.TypeRestrictions;
import com.vallalor.expressions.lang.expressions.api.types.TypeUnion;
import com.vallalor.expressions.lang.expressions.compiledExpressions.CompiledCaseExpression;
import com.vallalor.expressions.lang.expressions.compiledExpressions.CompiledFixedExpression;
import com.vallalor.expressions.lang.expressions.compiledExpressions.CompiledFuncallExpression;
import com.vallalor.expressions.lang.expressions.compiledExpressions.CompiledIdentifierExpression;
import com.vallalor.expressions.lang.expressions.compiledExpressions.CompiledLiteralExpression;
import com.vallalor.expressions.lang.expressions.compiledExpressions.CompiledOverExpression;
import com.vallalor.expressions.lang.expressions.types.CaseTypeProvider;
import com.vallalor.expressions.lang.expressions.types.FieldTypeProvider;
import com.vallalor.expressions.lang.expressions.types.FunctionTypeProvider;
import com.vallalor.expressions.lang.expressions.types.LiteralTypeProvider;
import com.vallalor.expressions.lang.expressions.types.NoOpTypeProvider;
import com.vallalor.formats.TableauExpressionBaseListener;
import com.vallalor.formats.TableauExpressionParser.*;

import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Full implementation of the ANTLR listener for processing a parsed expression tree.  Generates the CompiledExpression
 * tree representing the whole parsed expression.
 */
public class ExpressionListener extends TableauExpressionBaseListener {

    /**
     * Tried in this order by isValidDateString, and before ALLOWED_DATE_FORMATS. A time-only
     * literal such as 12:30:00 therefore matches here and is typed Datetime. The STRICT resolver
     * rejects impossible values such as 2021-02-30, and under STRICT the pattern has to use 'uuuu'
     * rather than 'yyyy', which would also require an era field.
     */
    public static final ImmutableList<DateTimeFormatter> ALLOWED_DATE_TIME_FORMATS = ImmutableList.of(
            DateTimeFormatter.ofPattern("uuuu-MM-dd HH:mm:ss.SSS").withResolverStyle(ResolverStyle.STRICT),
            DateTimeFormatter.ofPattern("uuuu-MM-dd HH:mm:ss").withResolverStyle(ResolverStyle.STRICT),
            DateTimeFormatter.ofPattern("HH:mm:ss").withResolverStyle(ResolverStyle.STRICT),
            DateTimeFormatter.ofPattern("HH:mm:ss.SSS").withResolverStyle(ResolverStyle.STRICT));

    /**
     * Tried only when no pattern in ALLOWED_DATE_TIME_FORMATS matched, so a literal becomes Date
     * only if it holds nothing beyond a calendar day.
     */
    public static final ImmutableList<DateTimeFormatter> ALLOWED_DATE_FORMATS = ImmutableList.of(
            DateTimeFormatter.ofPattern("uuuu-MM-dd").withResolverStyle(ResolverStyle.STRICT));

    /**
     * Keys are upper-cased operator text. Any text not in the map falls back to the parsed text
     * unchanged, so "not" and "NOT" both become "!" while "-" stays "-".
     */
    public static final ImmutableMap<String, String> UNARY_FUNCTION_NAME_MAP = ImmutableMap.<String, String>builder()
            .put("NOT", "!")
            .build();

    /**
     * Overloads share a key. combineFunction looks names up upper-cased, so a function is found
     * only if its key is upper-case.
     */
    private final ListMultimap<String, ExpressionFunction> functions;
    /**
     * A null result from lookupType marks the field as unknown. A non-null result also supplies
     * the field's collation.
     */
    private final EnvironmentTypeProvider environmentTypeProvider;
    /**
     * Errors are collected rather than thrown so that one walk can report every problem in the
     * formula.
     */
    private final List<ExpressionPropertyError> errors;
    /**
     * Operand stack. An open construct sits below the entries that will become its children. A
     * complete and balanced walk leaves exactly one entry, which is the root.
     */
    private final Stack<CompiledExpression> expressionStack = new Stack<>();
    /**
     * Stack positions of open constructs whose child count varies (function calls, IF and CASE).
     * Nested constructs push their own positions, so each exit pops the one that its enter pushed.
     */
    private final Stack<Integer> inFlightExpressionIndexes = new Stack<>();
    /**
     * Set whenever creating a type provider reports side effects on the environment. refine()
     * reads it and resets it, so callers know whether another refinement pass is needed.
     */
    private boolean wasEnvironmentChanged = false;

    /**
     * The top entry decides which functions filterOutWrongExpressionType keeps. Calls and
     * operators pop their own Scalar entry before combining, so a call is resolved against the
     * kind of the enclosing construct. For example, SUM inside a FIXED statement is matched
     * against aggregates because Agg is then on top.
     */
    private final Stack<ExpressionType> expressionTypes = new Stack<>();

    /**
     * Creates a new instance of the listener to parse a formula
     *
     * @param functions a multimap of supported functions
     * @param environmentTypeProvider the type provider for receiving fields
     * @param expressionType limits the allowed expression types
     */
    public ExpressionListener(
            ListMultimap<String, ExpressionFunction> functions,
            EnvironmentTypeProvider environmentTypeProvider,
            ExpressionType expressionType)
    {
        this.functions = functions;
        this.environmentTypeProvider = environmentTypeProvider;
        // The caller's kind stays at the bottom and governs top-level calls. With Agg at the
        // bottom, a top-level SUM([x]) is resolved among aggregates only.
        this.expressionTypes.push(expressionType);
        errors = new ArrayList<>();
    }

    /**
     * Refines the root expression with mixins.  This is typically called by the consumer of the generated
     * expression tree to further refine types with the supplied mixins - then refined again - until all expressions
     * have been resolved to their valid set of mixins.
     *
     * It is generally not safe to call this if there are pending errors - it could lead to invalid refinements that
     * should not occur as invalid formulas should never be considered valid.
     * @return true if the expression received any mixin refinements, false if there were no changes.
     * @throws ConflictingExpressionType typed failures should never occur during a refinement.  If the cause was
     * a refinement, an error would be contained within the expression errors array.
     */
    public boolean refine() throws ConflictingExpressionType {
        // Does nothing unless a previous pass reported side effects, so calling this after a walk
        // without side effects returns false at once.
        if (wasEnvironmentChanged) {
            try {
                // Reset before the pass so that the result reflects only this pass. A pass that
                // fails with a recorded conflict therefore returns false and ends the caller's
                // loop.
                wasEnvironmentChanged = false;

                CompiledExpression rootExpression = getRootExpression();
                if (rootExpression != null) {
                    // The root is refined against its own current type, so narrowing comes only
                    // from the mixins that the environment gained.
                    wasEnvironmentChanged = rootExpression.refine(rootExpression.getType());
                }
            } catch (ConflictingReturnType | ConflictingParameterTypes conflictingTypes) {
                errors.add(conflictingTypes);
            } catch (ConflictingExpressionType conflictingTypes) {
                throw conflictingTypes; // refine() should not be able to cause this issue
            }
        }

        return wasEnvironmentChanged;
    }

    /**
     * Retrieves the list of all generated errors during parsing.
     * @return an array of errors that occurred during parsing.  If no errors occurred the list will have a size of 0.
     */
    public List<ExpressionPropertyError> getErrors() {
        return this.errors;
    }

    /**
     * Gets the root expression for the parsed string.  To be valid, the root expression must have an array size of
     * exactly 1.
     * @return the root expression representing the parsed string, if there is an abstract syntax error the method will
     * return null.
     */
    public CompiledExpression getRootExpression() {
        // A size of 0 or of 2 or more means the stack never collapsed. Examples are operands left
        // behind when a combine returned early, or a missing operand after an incomplete literal.
        if (this.expressionStack.size() == 1) {
            return this.expressionStack.get(0);
        }

        return null;
    }

    /**
     * Pushes an empty call that exitBinaryOp fills. The walk pushes the two operands on top of it
     * between enter and exit.
     */
    private void enterBinaryOp(String parsedName) {
        // The operator text is mapped to a function name through ExpressionUtils before the call
        // is created.
        String functionName = ExpressionUtils.lookupFunctionName(parsedName);

        CompiledFuncallExpression functionCall = new CompiledFuncallExpression();
        functionCall.setFunction(functionName);
        this.expressionStack.push(functionCall);
        // This entry is popped in exitBinaryOp before combining, so that nested calls inside the
        // operands see Scalar.
        this.expressionTypes.push(ExpressionType.Scalar);
    }

    private void exitBinaryOp(ParserRuleContext context, TypeRestrictions returnType) {
        // The kind is popped first, so combineFunction filters this operator by the enclosing kind
        // and not by its own Scalar entry. The assert runs only when assertions are enabled.
        ExpressionType poppedValue = this.expressionTypes.pop();
        assert poppedValue == ExpressionType.Scalar;

        ExpressionSourceInfo sourceInfo = new ExpressionSourceInfoImpl(context);
        // For "1 + 2" the stack holds [call(+), 1, 2]. combineFunction(2) finds the call at 3 - 2
        // - 1 = 0 and pops both operands into it.
        combineFunction(2, sourceInfo, returnType);
    }

    @Override
    public void enterExponentExpression(ExponentExpressionContext ctx) {
        enterBinaryOp(ctx.EXPONENT().getText());
    }

    @Override
    public void exitExponentExpression(ExponentExpressionContext ctx) {
        // Arithmetic operators put no limit on their return type. The comparison, AND and OR exits
        // below restrict it to boolean.
        exitBinaryOp(ctx, TypeRestrictions.ANY);
    }

    @Override
    public void enterAddSubExpression(AddSubExpressionContext ctx) {
        enterBinaryOp(ctx.addSubOps().getText());
    }

    @Override
    public void exitAddSubExpression(AddSubExpressionContext ctx) {
        exitBinaryOp(ctx, TypeRestrictions.ANY);
    }

    @Override
    public void enterMultDivExpression(MultDivExpressionContext ctx) {
        enterBinaryOp(ctx.multDivOps().getText());
    }

    @Override
    public void exitMultDivExpression(MultDivExpressionContext ctx) {
        exitBinaryOp(ctx, TypeRestrictions.ANY);
    }

    @Override
    public void enterComparisonExpression(ComparisonExpressionContext ctx) {
        enterBinaryOp(ctx.comparisonOps().getText());
    }

    @Override
    public void exitComparisonExpression(ComparisonExpressionContext ctx) {
        ExpressionSourceInfo sourceInfo = new ExpressionSourceInfoImpl(ctx);
        exitBinaryOp(ctx, new TypeRestrictions(new TypeRestriction(TypeUnion.BOOL_UNION, sourceInfo)));
    }

    @Override
    public void enterAndExpression(AndExpressionContext ctx) {
        enterBinaryOp(ctx.AND().getText());
    }

    @Override
    public void enterOrExpression(OrExpressionContext ctx) {
        enterBinaryOp(ctx.OR().getText());
    }

    @Override
    public void exitAndExpression(AndExpressionContext ctx) {
        ExpressionSourceInfo sourceInfo = new ExpressionSourceInfoImpl(ctx);
        exitBinaryOp(ctx, new TypeRestrictions(new TypeRestriction(TypeUnion.BOOL_UNION, sourceInfo)));
    }

    @Override
    public void exitOrExpression(OrExpressionContext ctx) {
        ExpressionSourceInfo sourceInfo = new ExpressionSourceInfoImpl(ctx);
        exitBinaryOp(ctx, new TypeRestrictions(new TypeRestriction(TypeUnion.BOOL_UNION, sourceInfo)));
    }

    @Override
    public void enterDateLiteral(DateLiteralContext ctx) {
        // Leaf rules push their finished literal on enter, because they have no children that an
        // exit would need to collect.
        CompiledExpression dateLiteral = createDateLiteral(ctx.getText(), ctx);
        this.expressionStack.push(dateLiteral);
    }

    @Override
    public void enterDateLiteralIncomplete(DateLiteralIncompleteContext ctx) {
        // Records the error only and pushes nothing. An enclosing operator may then report missing
        // parameters, or the stack may fail to reduce to one root.
        this.errors.add(new DateLiteralIncomplete(new ExpressionSourceInfoImpl(ctx)));
    }

    @Override
    public void enterStringLiteral(StringLiteralContext ctx) {
        CompiledExpression stringLiteral = createStringLiteral(ctx.getText(), ctx);
        this.expressionStack.push(stringLiteral);
    }

    @Override
    public void enterStringLiteralIncomplete(StringLiteralIncompleteContext ctx) {
        this.errors.add(new StringLiteralIncomplete(new ExpressionSourceInfoImpl(ctx)));
    }

    @Override
    public void enterIntegerLiteral(IntegerLiteralContext ctx) {
        CompiledExpression numberLiteral = createIntLiteral(ctx.getText(), ctx);
        this.expressionStack.push(numberLiteral);
    }

    @Override
    public void enterFloatLiteral(FloatLiteralContext ctx) {
        CompiledExpression realLiteral = createRealLiteral(ctx.getText(), ctx);
        this.expressionStack.push(realLiteral);
    }

    @Override
    public void enterBooleanLiteral(BooleanLiteralContext ctx) {
        CompiledExpression boolLiteral;

        // Matching is case-insensitive. Any other text, such as "False", produces the false
        // literal.
        if ("TRUE".compareToIgnoreCase(ctx.getText()) == 0) {
            boolLiteral = createTrueLiteral(ctx);
        } else {
            boolLiteral = createFalseLiteral(ctx);
        }

        this.expressionStack.push(boolLiteral);
    }

    @Override
    public void enterNullLiteral(NullLiteralContext ctx) {
        CompiledExpression nullLiteral = createNullLiteral();
        this.expressionStack.push(nullLiteral);
    }

    @Override
    public void enterFunctionCall(FunctionCallContext ctx) {
        CompiledFuncallExpression functionCall = new CompiledFuncallExpression();
        // The name is stored as written and is upper-cased only at lookup time in combineFunction.
        functionCall.setFunction(ctx.functionName.getText());
        this.expressionStack.push(functionCall);
        this.expressionTypes.push(ExpressionType.Scalar);
        // The argument count varies, so the call's own position is saved. In f(a, b, c), with the
        // call at 4 and the size at 8 on exit, the count is 8 - 4 - 1 = 3.
        this.inFlightExpressionIndexes.push(expressionStack.size() - 1);
    }

    @Override
    public void enterFunctionCallMissingCloseParen(FunctionCallMissingCloseParenContext ctx) {
        this.errors.add(new FunctionCallMissingCloseParen(new ExpressionSourceInfoImpl(ctx)));
    }

    @Override
    public void enterValidAnalyticsExpression(ValidAnalyticsExpressionContext ctx) {
        // The OVER node starts with empty frame, order-by and partition-by containers, which the
        // column exits fill. It stays below the aggregate call until exitValidAnalyticsExpression.
        OverExpType overExpression = new CompiledOverExpression();
        overExpression.setFrame(new FrameType());
        overExpression.setOrderbys(new OrderBysType());
        overExpression.setPartitionbys(new PartitionBysType());
        expressionStack.push(overExpression);
    }

    @Override
    public void enterOrderbyAnalyticsFunction(OrderbyAnalyticsFunctionContext ctx) {
        // While this entry is on top, a call directly inside the order-by function is resolved
        // among analytic functions only. The call's own Scalar entry is popped before it combines.
        expressionTypes.push(ExpressionType.Analytic);
    }

    @Override
    public void exitOrderbyAnalyticsFunction(OrderbyAnalyticsFunctionContext ctx) {
        ExpressionType poppedValue = expressionTypes.pop();
        assert poppedValue == ExpressionType.Analytic;
    }


    @Override
    public void exitOrderbyColumn(OrderbyColumnContext ctx) {
        // The column expression has just been completed on top of the stack. It is taken off so
        // that it does not become an argument of anything else.
        CompiledExpression orderByStatement = this.expressionStack.pop();
        OrderBysExpressionType orderByClause = new OrderBysExpressionType();
        orderByClause.setDirection(getOrderDirection(ctx));
        orderByClause.setLogicalExp(orderByStatement);

        // findExpression scans from the bottom, so the outermost OVER node receives the column. If
        // there is none, the popped column is dropped.
        OverExpType rootExpression = findExpression(OverExpType.class);
        if (rootExpression != null) {
            rootExpression.getOrderbys().getExpression().add(orderByClause);
            rootExpression.getFieldDependencies().addAll(orderByStatement.getFieldDependencies());
        }
    }

    @Override
    public void exitValidAnalyticsExpression(ValidAnalyticsExpressionContext ctx) {
        // Requires the completed call to be on top and the OVER node directly beneath it. The
        // casts fail otherwise.
        FuncallType aggregateFunction = (FuncallType) this.expressionStack.pop();
        aggregateFunction.setShape(ShapeTypeEnum.SCALAR);
        OverExpType rootExpression = (OverExpType) this.expressionStack.peek();
        rootExpression.setFuncallExp(aggregateFunction);
        rootExpression.getFieldDependencies().addAll(aggregateFunction.getFieldDependencies());
        // The OVER node takes the call's type provider and collation, so parents see the analytic
        // expression with the call's result type.
        rootExpression.setTypeProvider(aggregateFunction.getTypeProvider());
        rootExpression.setCollation(aggregateFunction.getCollation());
    }

    @Override
    public void exitPartitionByColumn(PartitionByColumnContext ctx) {
        // Same pattern as exitOrderbyColumn. The partition expression is popped and attached to
        // the outermost OVER node, together with its field dependencies.
        CompiledExpression partitionByStatement = expressionStack.pop();
        OverExpType rootExpression = findExpression(OverExpType.class);
        if (rootExpression != null) {
            rootExpression.getPartitionbys().getLogicalExp().add(partitionByStatement);
            rootExpression.getFieldDependencies().addAll(partitionByStatement.getFieldDependencies());
        }
    }

    @Override
    public void enterOrderbyMissingEndBracket(OrderbyMissingEndBracketContext ctx) {
        // These syntax-error alternatives for order-by and partition clauses only record an error
        // located at the matched text. They leave every stack untouched.
        errors.add(new OrderbyMissingEndBracket(new ExpressionSourceInfoImpl(ctx)));
    }

    @Override
    public void enterOrderbyMissingOrder(OrderbyMissingOrderContext ctx) {
        errors.add(new OrderbyMissingOrder(new ExpressionSourceInfoImpl(ctx)));
    }

    @Override
    public void enterOrderbyMissingColon(OrderbyMissingColonContext ctx) {
        errors.add(new OrderbyMissingColon(new ExpressionSourceInfoImpl(ctx)));
    }

    @Override
    public void enterOrderbyMissingFunction(OrderbyMissingFunctionContext ctx) {
        errors.add(new OrderbyMissingFunction(new ExpressionSourceInfoImpl(ctx)));
    }

    @Override
    public void enterOrderbyMissingStartBracket(OrderbyMissingStartBracketContext ctx) {
        errors.add(new OrderbyMissingStartBracket(new ExpressionSourceInfoImpl(ctx)));
    }

    @Override
    public void enterPartitionMissingEndBracket(PartitionMissingEndBracketContext ctx) {
        errors.add(new PartitionMissingEndBracket(new ExpressionSourceInfoImpl(ctx)));
    }

    @Override
    public void enterPartitionMissingPartitions(PartitionMissingPartitionsContext ctx) {
        errors.add(new PartitionMissingPartitions(new ExpressionSourceInfoImpl(ctx)));
    }

    @Override
    public void enterPartitionMissingColon(PartitionMissingColonContext ctx) {
        errors.add(new PartitionMissingColon(new ExpressionSourceInfoImpl(ctx)));
    }

    @Override
    public void enterPartitionMissingOrderby(PartitionMissingOrderbyContext ctx) {
        errors.add(new PartitionMissingOrderby(new ExpressionSourceInfoImpl(ctx)));
    }

    @Override
    public void enterPartitionMissingStartBracket(PartitionMissingStartBracketContext ctx) {
        errors.add(new PartitionMissingStartBracket(new ExpressionSourceInfoImpl(ctx)));
    }

    @Override
    public void exitFunctionCall(FunctionCallContext ctx) {
        // The call's own Scalar entry is popped before combining, so the function is filtered by
        // the enclosing kind.
        ExpressionType poppedValue = this.expressionTypes.pop();
        assert poppedValue == ExpressionType.Scalar;

        ExpressionSourceInfo sourceInfo = new ExpressionSourceInfoImpl(ctx);
        // The position pushed in enterFunctionCall determines how many entries above the call are
        // its arguments.
        int index = this.inFlightExpressionIndexes.pop();
        combineFunction(expressionStack.size() - index - 1, sourceInfo, new TypeRestrictions(new TypeRestriction(TypeUnion.ANY_UNION, sourceInfo)));
    }

    @Override
    public void enterNegationExpression(NegationExpressionContext ctx) {
        CompiledFuncallExpression functionCall = new CompiledFuncallExpression();

        String parsedName = ctx.MINUS().getText();
        String upperCasedParsedName = parsedName.toUpperCase();
        // UNARY_FUNCTION_NAME_MAP has no entry for the minus sign, so the parsed text itself
        // becomes the function name.
        String functionName = UNARY_FUNCTION_NAME_MAP.getOrDefault(upperCasedParsedName, parsedName);

        functionCall.setFunction(functionName);
        this.expressionStack.push(functionCall);
        this.expressionTypes.push(ExpressionType.Scalar);
    }

    @Override
    public void exitNegationExpression(NegationExpressionContext ctx) {
        ExpressionSourceInfo sourceInfo = new ExpressionSourceInfoImpl(ctx);
        CompiledExpression topOfStack = this.expressionStack.peek();

        // Folds a minus applied directly to a numeric literal into a negative literal instead of
        // building a call.
        if (topOfStack instanceof CompiledLiteralExpression) {
            CompiledLiteralExpression literalExpression = (CompiledLiteralExpression)topOfStack;
            CompiledLiteralExpression newExpression = null;

            switch (literalExpression.getDatatype()) {
                case REAL:
                    // A value that is already negative is not folded again. In "--5" the inner
                    // minus yields the literal -5, and the outer one becomes a call around it.
                    if (!literalExpression.getValue().startsWith("-")) {
                        newExpression = createRealLiteral("-" + literalExpression.getValue(), ctx);
                    }
                    break;
                case INTEGER:
                    if (!literalExpression.getValue().startsWith("-")) {
                        newExpression = createIntLiteral("-" + literalExpression.getValue(), ctx);
                    }
                    break;
                default:
                    break;
            }

            if (newExpression != null) {
                // For "-5" the stack holds [call(-), 5]. Both are popped and the single literal
                // "-5" is pushed, with its location covering the minus sign.
                this.expressionStack.pop();
                this.expressionStack.pop();
                this.expressionStack.push(newExpression);
                // This balances the Scalar that was pushed on enter, since the fold returns before
                // the normal path below.
                this.expressionTypes.pop();
                return;
            }
        }

        this.expressionTypes.pop();
        // A minus applied to anything else, such as a field, becomes a one-argument call whose
        // operand is the entry directly above it.
        combineFunction(1, sourceInfo, new TypeRestrictions(new TypeRestriction(TypeUnion.ANY_UNION, sourceInfo)));
    }

    @Override
    public void enterNotExpression(NotExpressionContext ctx) {
        // Pushing the kind before the call entry has no effect on the result. Only the matching
        // pop in exitNotExpression matters.
        this.expressionTypes.push(ExpressionType.Scalar);

        CompiledFuncallExpression functionCall = new CompiledFuncallExpression();
        String parsedName = ctx.NOT().getText();
        String upperCasedParsedName = parsedName.toUpperCase();
        String functionName = UNARY_FUNCTION_NAME_MAP.getOrDefault(upperCasedParsedName, parsedName);

        functionCall.setFunction(functionName);
        this.expressionStack.push(functionCall);
    }

    @Override
    public void exitNotExpression(NotExpressionContext ctx) {
        ExpressionSourceInfo sourceInfo = new ExpressionSourceInfoImpl(ctx);
        // The kind is popped before combining, as for every call, so "!" is resolved against the
        // enclosing kind.
        this.expressionTypes.pop();
        combineFunction(1, sourceInfo, new TypeRestrictions(new TypeRestriction(TypeUnion.ANY_UNION, sourceInfo)));
    }



    /**
     * Unpeels brackets from expressions.  Supports escaped brackets as well.
     * It removes at most one leading and one trailing bracket, and converts escaped brackets.
     * @param fieldExpression a raw field expression with potentially leading and trailing brackets
     * @return returns the field name without brackets and escaped brackets are converted to non-escaped.
     */
    private String unpeelBrackets(String fieldExpression) {
        // The input must be non-empty, because charAt(0) throws on an empty string.
        int start = 0;
        int end = fieldExpression.length();
        boolean needsUnpeeling = false;

        if (fieldExpression.charAt(0) == '[') {
            start = 0 + 1;
            needsUnpeeling = true;
        }

        if (fieldExpression.charAt(end-1) == ']') {
            end -= 1;
            needsUnpeeling = true;
        }

        // Escapes are converted only when a bracket was removed. "[a]]b]" gives "a]b", "[abc"
        // gives "abc", and an unbracketed "a]]b" is returned unchanged.
        return needsUnpeeling ? fieldExpression.substring(start, end).replaceAll("]]", "]") : fieldExpression;
    }

    /**
     * Finds a field reference.
     */
    @Override
    public void enterFieldReference(FieldReferenceContext ctx) {
        CompiledIdentifierExpression identifierExpression = new CompiledIdentifierExpression();
        String fieldExpression = ctx.getText();
        String fieldName = unpeelBrackets(fieldExpression);
        ExpressionSourceInfo sourceInfo = new ExpressionSourceInfoImpl(ctx);
        // The field type is looked up before the provider is built, so that an unknown field can
        // be reported with its source location.
        FieldType fieldType = environmentTypeProvider.lookupType(fieldName, sourceInfo);
        if (fieldType == null) {
            errors.add(new UnknownFieldInExpression(sourceInfo, fieldName));
            // The NoOp provider keeps the type provider non-null, so enclosing combines still run
            // and do not stop early.
            identifierExpression.setTypeProvider(new NoOpTypeProvider());
        } else {
            ExpressionTypeProvider.Created<FieldTypeProvider> typeProvider = FieldTypeProvider.create(environmentTypeProvider, fieldName, sourceInfo);
            // Creating the field provider may refine the environment. That side effect is recorded
            // so that refine() runs another pass.
            wasEnvironmentChanged |= typeProvider.refineHadSideEffects;
            identifierExpression.setTypeProvider(typeProvider.typeProvider);
            identifierExpression.setCollation(fieldType.collation);
        }
        identifierExpression.setIdentifier(NamingUtils.nameToExpression(fieldName));
        // The dependency is recorded even when the field is unknown, so parents still list it.
        identifierExpression.addFieldDependency(fieldName);
        this.expressionStack.push(identifierExpression);
    }

    @Override
    public void enterFieldReferenceIncomplete(FieldReferenceIncompleteContext ctx) {
        this.errors.add(new FieldReferenceIncomplete(new ExpressionSourceInfoImpl(ctx)));
    }

    @Override
    public void enterIfStatement(IfStatementContext ctx) {
        CompiledCaseExpression caseExpression = new CompiledCaseExpression();
        this.expressionStack.push(caseExpression);
        // The CASE position is saved so that the exit can find the start of this statement's
        // entries.
        this.inFlightExpressionIndexes.push(this.expressionStack.size() - 1);

        // IF is equivalent to CASE true WHEN ...
        this.expressionStack.push(createTrueLiteral(ctx));
        // The layout is now [case, true]. Each condition then acts as a WHEN value matched against
        // true, and each result acts as its THEN body.
        this.expressionTypes.push(ExpressionType.Scalar);
    }

    @Override
    public void enterIfStatementMissingCondition(IfStatementMissingConditionContext ctx) {
        // The IF syntax-error alternatives that follow only record an error at the matched text
        // and push nothing.
        this.errors.add(new IfStatementMissingCondition(new ExpressionSourceInfoImpl(ctx)));
    }

    @Override
    public void enterIfStatementMissingThen(IfStatementMissingThenContext ctx) {
        this.errors.add(new IfStatementMissingThen(new ExpressionSourceInfoImpl(ctx)));
    }

    @Override
    public void enterIfStatementMissingThenExpression(IfStatementMissingThenExpressionContext ctx) {
        this.errors.add(new IfStatementMissingThenExpression(new ExpressionSourceInfoImpl(ctx)));
    }

    @Override
    public void enterIfStatementMissingElseIfCondition(IfStatementMissingElseIfConditionContext ctx) {
        this.errors.add(new IfStatementMissingElseIfCondition(new ExpressionSourceInfoImpl(ctx)));
    }

    @Override
    public void enterIfStatementMissingElseIfThen(IfStatementMissingElseIfThenContext ctx) {
        this.errors.add(new IfStatementMissingElseIfThen(new ExpressionSourceInfoImpl(ctx)));
    }

    @Override
    public void enterIfStatementMissingElseIfThenExpression(IfStatementMissingElseIfThenExpressionContext ctx) {
        this.errors.add(new IfStatementMissingElseIfThenExpression(new ExpressionSourceInfoImpl(ctx)));
    }

    @Override
    public void enterIfStatementMissingElseExpression(IfStatementMissingElseExpressionContext ctx) {
        this.errors.add(new IfStatementMissingElseExpression(new ExpressionSourceInfoImpl(ctx)));
    }

    @Override
    public void enterIfStatementMissingEnd(IfStatementMissingEndContext ctx) {
        this.errors.add(new IfStatementMissingEnd(new ExpressionSourceInfoImpl(ctx)));
    }

    @Override
    public void enterIfStatementMissingElse(IfStatementMissingElseContext ctx) {
        this.errors.add(new IfStatementMissingElse(new ExpressionSourceInfoImpl(ctx)));
    }

    @Override
    public void enterIfStatementMissingElseIf(IfStatementMissingElseIfContext ctx) {
        this.errors.add(new IfStatementMissingElseIf(new ExpressionSourceInfoImpl(ctx)));
    }

    @Override
    public void exitIfStatement(IfStatementContext ctx) {
        if (ctx.elseStatement() == null) {
            // Supply the missing else
            this.expressionStack.push(createNoElseLiteral());
        }

        // Popped before combining so that the stacks unwind in the reverse order of
        // enterIfStatement.
        this.expressionTypes.pop();

        int index = inFlightExpressionIndexes.pop();

        // Pop the case type and all the expressions of 'when' and 'then'
        combineCase(index, ctx);
    }

    @Override
    public void enterCaseStatement(CaseStatementContext ctx) {
        CompiledCaseExpression caseExpression = new CompiledCaseExpression();
        // Unlike IF, no subject literal is pushed. The CASE subject expression itself becomes the
        // entry directly above this node.
        this.expressionStack.push(caseExpression);
        this.inFlightExpressionIndexes.push(this.expressionStack.size() - 1);
        this.expressionTypes.push(ExpressionType.Scalar);
    }

    @Override
    public void enterCaseStatementMissingCaseExpression(CaseStatementMissingCaseExpressionContext ctx) {
        // The CASE syntax-error alternatives that follow only record an error at the matched text
        // and push nothing.
        this.errors.add(new CaseStatementMissingCaseExpression(new ExpressionSourceInfoImpl(ctx)));
    }

    @Override
    public void enterCaseStatementMissingWhen(CaseStatementMissingWhenContext ctx) {
        this.errors.add(new CaseStatementMissingWhen(new ExpressionSourceInfoImpl(ctx)));
    }

    @Override
    public void enterCaseStatementMissingWhenExpression(CaseStatementMissingWhenExpressionContext ctx) {
        this.errors.add(new CaseStatementMissingWhenExpression(new ExpressionSourceInfoImpl(ctx)));
    }

    @Override
    public void enterCaseStatementMissingThen(CaseStatementMissingThenContext ctx) {
        this.errors.add(new CaseStatementMissingThen(new ExpressionSourceInfoImpl(ctx)));
    }

    @Override
    public void enterCaseStatementMissingThenExpression(CaseStatementMissingThenExpressionContext ctx) {
        this.errors.add(new CaseStatementMissingThenExpression(new ExpressionSourceInfoImpl(ctx)));
    }

    @Override
    public void enterCaseStatementMissingEnd(CaseStatementMissingEndContext ctx) {
        this.errors.add(new CaseStatementMissingEnd(new ExpressionSourceInfoImpl(ctx)));
    }

    @Override
    public void exitCaseStatement(CaseStatementContext ctx) {
        if (ctx.elseStatement() == null) {
            // Supply the missing else
            this.expressionStack.push(createNoElseLiteral());
        }

        this.expressionTypes.pop();

        int index = inFlightExpressionIndexes.pop();

        // Pop the case type and all the expressions of 'when' and 'then'
        combineCase(index, ctx);
    }

    @Override
    public void exitLodGroupBy(LodGroupByContext ctx) {
        // Group-by entries must be field references, because the cast fails for any other
        // expression. Each one is popped as soon as it completes, so it never sits between the
        // FIXED node and its aggregate.
        CompiledIdentifierExpression groupByStatement = (CompiledIdentifierExpression) this.expressionStack.pop();
        // The entry is attached to the outermost FIXED node found from the bottom of the stack. It
        // is dropped if there is none.
        FixedType rootExpression = findExpression(FixedType.class);
        if (rootExpression != null) {
            rootExpression.getFixedGroupBys().getLogicalExp().add(groupByStatement);
            rootExpression.getFieldDependencies().addAll(groupByStatement.getFieldDependencies());
        }
    }

    @Override
    public void enterLodStatement(LodStatementContext ctx) {
        FixedType expression = new CompiledFixedExpression();
        // Starts with an empty group-by list that exitLodGroupBy fills.
        expression.setFixedGroupBys(new FixedGroupBysType());

        this.expressionStack.push(expression);
        // The aggregate call inside this statement is resolved among aggregate functions only,
        // because its own Scalar entry is gone when it combines.
        this.expressionTypes.push(ExpressionType.Agg);
    }

    @Override
    public void enterLodStatementMissingLeftBracket(LodStatementMissingLeftBracketContext ctx) {
        // The LOD syntax-error alternatives that follow only record an error at the matched text
        // and push nothing.
        this.errors.add(new LodStatementMissingLeftBracket(new ExpressionSourceInfoImpl(ctx)));
    }

    @Override
    public void enterLodStatementMissingRightBracket(LodStatementMissingRightBracketContext ctx) {
        this.errors.add(new LodStatementMissingRightBracket(new ExpressionSourceInfoImpl(ctx)));
    }

    @Override
    public void enterLodStatementMissingBrackets(LodStatementMissingBracketsContext ctx) {
        this.errors.add(new LodStatementMissingBrackets(new ExpressionSourceInfoImpl(ctx)));
    }

    @Override
    public void enterLodStatementMissingFixed(LodStatementMissingFixedContext ctx) {
        this.errors.add(new LodStatementMissingFixed(new ExpressionSourceInfoImpl(ctx)));
    }

    @Override
    public void enterLodStatementMissingColon(LodStatementMissingColonContext ctx) {
        this.errors.add(new LodStatementMissingColon(new ExpressionSourceInfoImpl(ctx)));
    }

    @Override
    public void enterLodStatementUnsupported(LodStatementUnsupportedContext ctx) {
        ExpressionSourceInfo sourceInfo = new ExpressionSourceInfoImpl(ctx);
        // An unsupported LOD keyword is reported as an unknown function named by the keyword's
        // text.
        this.errors.add(ExpressionPropertyWrapper.wrap(sourceInfo, new UnknownFunction(ctx.lodFunction.getText())));
    }

    @Override
    public void enterLodStatementNotTopLevel(LodStatementNotTopLevelContext ctx) {
        this.errors.add(new LodStatementMustBeTopLevel(new ExpressionSourceInfoImpl(ctx)));
    }

    @Override
    public void enterLodStatementNestedExpressions(LodStatementNestedExpressionsContext ctx) {
        this.errors.add(new LodStatementNestedExpressionsNotSupported(new ExpressionSourceInfoImpl(ctx)));
    }

    @Override
    public void exitLodStatement(LodStatementContext ctx) {
        ExpressionType poppedValue = this.expressionTypes.pop();
        assert poppedValue == ExpressionType.Agg;

        // The group-by entries were already popped, so the top is the aggregate call and the FIXED
        // node lies directly below it. The casts fail if the layout differs.
        CompiledFuncallExpression aggregateFunction = (CompiledFuncallExpression) this.expressionStack.pop();
        FixedType rootExpression = (FixedType) this.expressionStack.peek();
        rootExpression.setFuncallExp(aggregateFunction);
        rootExpression.getFieldDependencies().addAll(aggregateFunction.getFieldDependencies());
        // The FIXED node takes the aggregate's type provider and collation, so parents see it with
        // the aggregate's result type.
        rootExpression.setTypeProvider(aggregateFunction.getTypeProvider());
        rootExpression.setCollation(aggregateFunction.getCollation());
    }

    private static boolean isValidDateString(String str, List<DateTimeFormatter> formattersToTry) {
        for (DateTimeFormatter formatter : formattersToTry) {
            try {
                // The first and last characters are treated as delimiters and stripped before
                // parsing. A string shorter than two characters throws inside the try and counts
                // as no match.
                formatter.parse(str.substring(1, str.length() - 1));
                // The first formatter that parses wins. Inner text such as 2020-02-30 fails every
                // STRICT pattern.
                return true;
            } catch (Exception ignored){}
        }
        return false;
    }

    private CompiledLiteralExpression createDateLiteral(String str, ParserRuleContext context) {
        TypeUnion type = null;
        TypeRestrictions dateRestriction = null;
        if (isValidDateString(str, ALLOWED_DATE_TIME_FORMATS)) {
            type = new TypeUnion(BasicType.Datetime);
            dateRestriction = createTypeRestrictions(type, context);
        }

        boolean isDate = false;
        // The date formats are checked only when no datetime format matched, so a value never gets
        // both types.
        if (type == null && isValidDateString(str, ALLOWED_DATE_FORMATS)) {
            type = new TypeUnion(BasicType.Date);
            dateRestriction = createTypeRestrictions(type, context);
            isDate = true;
        }

        if (type == null) {
            this.errors.add(new DateLiteralFormatNotSupported(new ExpressionSourceInfoImpl(context)));
            // A null literal is pushed in place of the bad date, which keeps the stack shape the
            // enclosing combine expects.
            return createNullLiteral();
        }

        // The stored value is the raw text including its delimiters. Only the encoding differs
        // between a date and a datetime.
        return new CompiledLiteralExpression(
                new LiteralTypeProvider(dateRestriction),
                isDate ? DataTypeEncodingsEnum.DATE : DataTypeEncodingsEnum.DATETIME,
                str
        );
    }

    private CompiledLiteralExpression createStringLiteral(String str, ParserRuleContext context) {
        // The restriction records this literal's location so that type errors can point at it.
        TypeRestrictions stringRestriction = createTypeRestrictions(TypeUnion.STRING_UNION, context);

        // Trim beginning and ending quotes
        String content = str.substring(1, str.length() - 1);

        // Reduce the quotes into single instances
        if (str.charAt(0) == '\'') {
            // Input 'it''s' becomes it's here. A double-quoted literal instead collapses doubled
            // double quotes.
            content = content.replace("''", "'");
        } else {
            content = content.replace("\"\"", "\"");
        }

        // Escape the escapes, and double the quotes inside the AQL string literal
        content = content.replace("\\", "\\\\");
        // Backslashes are doubled first, then double quotes are doubled. Input "say ""hi"""
        // becomes say "hi" and is finally stored as "say ""hi""", and a\b is stored as "a\\b".
        content = content.replace("\"", "\"\"");
        String value = "\"" + content + "\"";

        return new CompiledLiteralExpression(
                new LiteralTypeProvider(stringRestriction),
                DataTypeEncodingsEnum.STRING,
                value);
    }

    private CompiledLiteralExpression createIntLiteral(String str, ParserRuleContext context) {
        // Integer literals get INT_REAL_UNION, while float literals get REAL_UNION, so the two are
        // restricted differently when overloads are matched.
        TypeRestrictions intRestriction = createTypeRestrictions(TypeUnion.INT_REAL_UNION, context);

        return new CompiledLiteralExpression(
                new LiteralTypeProvider(intRestriction),
                DataTypeEncodingsEnum.INTEGER,
                str
        );
    }

    private CompiledLiteralExpression createRealLiteral(String str, ParserRuleContext context) {
        TypeRestrictions realRestriction = createTypeRestrictions(TypeUnion.REAL_UNION, context);

        return new CompiledLiteralExpression(
                new LiteralTypeProvider(realRestriction),
                DataTypeEncodingsEnum.REAL,
                str
        );
    }

    private CompiledLiteralExpression createBoolLiteral(String str, ParserRuleContext context) {
        TypeRestrictions boolRestriction = createTypeRestrictions(TypeUnion.BOOL_UNION, context);

        // The stored value is always lower-case "true" or "false", whatever case the source used.
        return new CompiledLiteralExpression(
                new LiteralTypeProvider(boolRestriction),
                DataTypeEncodingsEnum.BOOLEAN,
                str
        );
    }

    private CompiledLiteralExpression createTrueLiteral(ParserRuleContext context) {
        return createBoolLiteral("true", context);
    }

    private CompiledLiteralExpression createFalseLiteral(ParserRuleContext context) {
        return createBoolLiteral("false", context);
    }

    private CompiledLiteralExpression createNullLiteral() {

        // Null has no type restriction, so the NoOp provider leaves its type open for the
        // surrounding expression.
        CompiledLiteralExpression literal = new CompiledLiteralExpression(
                new NoOpTypeProvider(),
                DataTypeEncodingsEnum.UNKNOWN,
                "%null%"
        );
        // Sets a fixed collation name so that null operands carry a collation like other literals
        // do.
        literal.setCollation("LROOT");
        return literal;
    }

    /**
     * Creates a literal value assigned to an else statement in a case/if expression that does not have an else clause.
     *
     * By default, the value is null, but what it corresponds to is arbitrary.
     *
     * @return return the placeholder else literal
     */
    private CompiledLiteralExpression createNoElseLiteral() {
        // Used by exitIfStatement and exitCaseStatement so that every CASE layout ends with an
        // ELSE body.
        return createNullLiteral();
    }

    private CompiledExpression[] extractFromStack(int num) {
        // A negative count throws IllegalArgumentException. A count larger than the stack makes
        // pop throw EmptyStackException.
        Preconditions.checkArgument(num >= 0);

        CompiledExpression[] args = new CompiledExpression[num];
        // The array is filled from the end because pops come off the top. With [f, a, b] and num
        // 2, the result is [a, b] in source order. A count of 0 returns an empty array.
        for (int i = (num - 1); i >= 0; --i) {
            args[i] = this.expressionStack.pop();
        }

        return args;
    }

    private List<ExpressionFunction> filterOutWrongExpressionType(List<ExpressionFunction> possibleFunctions, ExpressionType type) {
        // Any returns the list unchanged, while the other cases build a filtered copy.
        switch (type) {
            case Any:
                break;
            case Agg:
                possibleFunctions = possibleFunctions.stream().filter(func -> func.isAggregate).collect(Collectors.toList());
                break;
            case Table:
                possibleFunctions = possibleFunctions.stream().filter(func -> func.isTableCalc).collect(Collectors.toList());
                break;
            case Analytic:
                possibleFunctions = possibleFunctions.stream().filter(func -> func.isAnalytic).collect(Collectors.toList());
                break;
            default:
                // Scalar and any other kind keep only functions that are neither aggregate, table
                // calculation nor analytic. In a Scalar context an aggregate overload is therefore
                // never a candidate.
                possibleFunctions = possibleFunctions.stream().filter(func -> !func.isAggregate && !func.isTableCalc && !func.isAnalytic).collect(Collectors.toList());
                break;
        }

        return possibleFunctions;
    }

    private void combineFunction(int numParams, ExpressionSourceInfo sourceInfo, TypeRestrictions returnType) {
        // Not enough expressions on the stack for the requested number of parameters
        if (numParams >= this.expressionStack.size()) {
            this.errors.add(new ExpressionStackMissingParams(sourceInfo));
            return;
        }

        // For the stack [g, f, x, y] with numParams 2, index = 4 - 2 - 1 = 1, which selects f.
        int index = this.expressionStack.size() - numParams - 1;

        CompiledExpression expression = this.expressionStack.get(index);
        // If the entry is not a call, nothing is typed or popped, and its parameters stay on the
        // stack.
        if (!(expression instanceof CompiledFuncallExpression)) {
            return;
        }

        CompiledFuncallExpression functionStatement = (CompiledFuncallExpression) expression;
        ArrayList<ExpressionTypeProvider> parameters = new ArrayList<>(numParams);

        for (int i = index + 1; i < this.expressionStack.size(); ++i) {
            ExpressionTypeProvider typeProvider = this.expressionStack.get(i).getTypeProvider();

            // If the type is null, it is safe to assume that a prior error will have shown up somewhere
            //TODO a better system will verify that the errors are something this expression is aware of
            if (typeProvider == null && this.errors.size() > 0) {
                return;
            }

            parameters.add(this.expressionStack.get(i).getTypeProvider());
        }

        // Guava's ListMultimap.get returns an empty list, not null, for a missing key. The name is
        // upper-cased to match the keys.
        List<ExpressionFunction> possibleFunctions = functions.get(functionStatement.getFunction().toUpperCase());
        possibleFunctions = filterOutWrongExpressionType(possibleFunctions, this.expressionTypes.peek());

        try {
            ExpressionTypeProvider.Created<FunctionTypeProvider> created = FunctionTypeProvider.create(
                    functionStatement.getFunction(), possibleFunctions, sourceInfo, returnType, parameters);
            // Resolving the overload may refine field types through the parameter providers. That
            // is recorded for refine().
            this.wasEnvironmentChanged |= created.refineHadSideEffects;
            functionStatement.setTypeProvider(created.typeProvider);
            functionStatement.setShape(ShapeTypeEnum.fromValue(created.typeProvider.getShape()));
        } catch (ConflictingExpressionType | ConflictingParameterTypes | ConflictingReturnType |
                AggregationFunctionNotSupported | UnknownFunction expressionError) {
            // The error is tagged with this call's location. The NoOp provider lets enclosing
            // expressions continue to combine.
            this.errors.add(ExpressionPropertyWrapper.wrap(sourceInfo, expressionError));
            functionStatement.setTypeProvider(new NoOpTypeProvider());
        }

        // The arguments are popped only after typing, so the call is left on the stack as the
        // result of the whole expression.
        functionStatement.addChildExpressions(extractFromStack(numParams));
        functionStatement.evaluateCollation();
    }

    private void combineCase(int index, ParserRuleContext context) {
        // The layout is [case, subject, when1, then1, ..., else], starting at index. For an IF the
        // subject is the synthetic true literal.
        CompiledCaseExpression caseStatement = (CompiledCaseExpression) this.expressionStack.get(index);

        ExpressionTypeProvider caseType = expressionStack.get(index + 1).getTypeProvider();
        List<ExpressionTypeProvider> whenTypes = new ArrayList<>();
        List<ExpressionTypeProvider> bodyTypes = new ArrayList<>();
        // Only the bodies contribute to the collation. It is folded pairwise through
        // CollationUtils, starting from "UNKNOWN".
        String resolvedCollation = "UNKNOWN";

        for (int i = index + 2; i < this.expressionStack.size(); ++i) {
            CompiledExpression expression = this.expressionStack.get(i);
            ExpressionTypeProvider typeProvider = expression.getTypeProvider();

            // If the type is null, it is safe to assume that a prior error will have shown up somewhere
            //TODO a better system will verify that the errors are something this expression is aware of
            if (typeProvider == null && this.errors.size() > 0) {
                return;
            }

            // An odd offset from index is a THEN body. For CASE x WHEN 1 THEN 'a' ELSE 'b' END at
            // 0, offset 2 is a WHEN and offset 3 is a body.
            if ((i - index) % 2 == 1) {
                bodyTypes.add(typeProvider);
                resolvedCollation = CollationUtils.resolveCollation(resolvedCollation, expression.getCollation());
                caseStatement.getFieldOutputs().addAll(expression.getFieldDependencies());
            } else {
                // The very last element is the 'else' of a case, so it is treated as a body.
                if (i == this.expressionStack.size() - 1) {
                    bodyTypes.add(typeProvider);
                    resolvedCollation = CollationUtils.resolveCollation(resolvedCollation, expression.getCollation());
                    caseStatement.getFieldOutputs().addAll(expression.getFieldDependencies());
                } else {
                    whenTypes.add(typeProvider);
                }
            }
        }

        try {
            // The WHEN types are checked against the subject type, and the bodies together
            // determine the result type.
            ExpressionTypeProvider.Created<CaseTypeProvider> providerCreated = CaseTypeProvider.create(caseType, whenTypes, bodyTypes);
            wasEnvironmentChanged |= providerCreated.refineHadSideEffects;
            caseStatement.setTypeProvider(providerCreated.typeProvider);
        } catch (ConflictingExpressionType | ConflictingParameterTypes | ConflictingReturnType typeError)
        {
            // The NoOp provider lets parents keep combining. The error is located at the whole IF
            // or CASE statement.
            caseStatement.setTypeProvider(new NoOpTypeProvider());
            ExpressionSourceInfo sourceInfo = new ExpressionSourceInfoImpl(context);
            this.errors.add(ExpressionPropertyWrapper.wrap(sourceInfo, typeError));
        }

        caseStatement.setCollation(resolvedCollation);
        // Pops the subject and every WHEN, THEN and ELSE in source order, leaving the CASE node as
        // the single result.
        caseStatement.addChildExpressions(this.extractFromStack(this.expressionStack.size() - index - 1));
    }

    private TypeRestrictions createTypeRestrictions(TypeUnion typeUnion, ParserRuleContext context) {
        SourceInfo sourceInfo = new ExpressionSourceInfoImpl(context);
        // The restriction carries the source location so that conflicts found later can point at
        // the literal.
        return new TypeRestrictions(new TypeRestriction(typeUnion, sourceInfo));
    }

    private <T> T findExpression(Class<T> clazz) {
        // java.util.Stack iterates from the bottom, so the outermost matching node is returned,
        // not the nearest enclosing one.
        for (CompiledExpression expression : expressionStack) {
            if (clazz.isAssignableFrom(expression.getClass())) {
                return (T) expression;
            }
        }
        return null;
    }

    private OrderByDirectionEnum getOrderDirection(OrderbyColumnContext ctx) {
        if (ctx.children.size() < 2) {
            // No direction given: defaults to DESC
            return OrderByDirectionEnum.DESC;
        }

        // Requires the second child to be the direction rule, because the cast fails otherwise.
        // Any direction other than ASC maps to DESC.
        OrderbyDirectionContext typeContext = (OrderbyDirectionContext) ctx.children.get(1);
        // odd order by types disappear in casting to aql which only supports ASC and DESC
        return  typeContext.ASC() == null ? OrderByDirectionEnum.DESC : OrderByDirectionEnum.ASC;
    }

}
