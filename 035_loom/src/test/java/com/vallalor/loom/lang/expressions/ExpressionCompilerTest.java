/*
 * Compiles calc expressions against a small fixed function list and a two-field input ([a]
 * integer, [b] string with a collation). The tests check the compiled tree: IF becomes a CASE,
 * operators map to the engine's function names, and an analytic function inside ORDERBY becomes an
 * over-expression that serializes to AQL. Each compile failure is expected to both throw
 * ExpressionError and add exactly one NodePropertyError to the caller's list, tied to the
 * "/expression" property. Localization is started once before the tests, because building the
 * errors needs localized messages.
 */
package com.vallalor.loom.lang.expressions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.elverel.maestro.logicalQuery.xmlSerializer.LogicalQueryXmlSerializer;
import com.vallalor.loom.aqlFormat.BindingType;
import com.vallalor.loom.aqlFormat.ListOfBindingsType;
import com.vallalor.loom.aqlFormat.LogicalQueryType;
import com.vallalor.loom.aqlFormat.ProjectType;
import com.vallalor.loom.aqlFormat.QueryConverter;
import com.vallalor.loom.aqlFormat.SelectsType;
import com.vallalor.loom.common.MaestroLocalizationFactory;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.exceptions.frontend.AnalyticFunctionRequiresOrderBy;
import com.vallalor.loom.exceptions.frontend.ExpressionError;
import com.vallalor.loom.exceptions.frontend.ExpressionPropertyWrapper;
import com.vallalor.loom.exceptions.frontend.IfStatementMissingEnd;
import com.vallalor.loom.exceptions.frontend.UnknownFunction;
import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.exceptions.frontend.ConflictingParameterTypes;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.exceptions.frontend.UnknownFieldInExpression;
import com.vallalor.loom.lang.api.types.BasicType;
import com.vallalor.loom.lang.api.types.ExpressionFunction;
import com.vallalor.loom.lang.api.types.FieldType;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.api.types.TypeRestrictions;
import com.vallalor.loom.lang.expressions.compiledExpressions.CompiledCaseExpression;
import com.vallalor.loom.lang.expressions.compiledExpressions.CompiledFuncallExpression;
import com.vallalor.loom.lang.expressions.compiledExpressions.CompiledIdentifierExpression;
import com.vallalor.loom.lang.expressions.compiledExpressions.CompiledLiteralExpression;
import com.vallalor.loom.lang.expressions.compiledExpressions.CompiledOverExpression;
import com.vallalor.loom.lang.operationHelpers.ClosedOperationTypeProvider;
import com.vallalor.loom.utils.LocalFunctions;
import com.elverel.maestro.logicalQuery.instance.OrderByDirectionEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ExpressionCompilerTest {

    /**
     * Given to field [b]. The test expects a string result built from [b] to carry the same
     * collation string.
     */
    private static final String COLLATION = "LEN_RUS_S2";

    @BeforeAll
    static void startLocalization() {
        // as the application does at start: error messages are localized
        MaestroLocalizationFactory.initialize();
    }

    /**
     * Uses the name as both the function name and its second name. Every flag is false here; the
     * GREATEST test below sets the last one to true to accept extra arguments.
     */
    private static ExpressionFunction function(String name, BasicType returnType, BasicType... params) {
        return new ExpressionFunction(name, name, "test", returnType, ImmutableList.copyOf(params),
                false, false, false, false);
    }

    /** A few functions as the data engine lists them, keyed by name. */
    private final ExpressionCompiler compiler = new ExpressionCompiler(ImmutableListMultimap.<String, ExpressionFunction>builder()
            .put(">", function(">", BasicType.Bool, BasicType.Int, BasicType.Int))
            .put(">", function(">", BasicType.Bool, BasicType.Real, BasicType.Real))
            .put(">", function(">", BasicType.Bool, BasicType.Str, BasicType.Str))
            .put("UPPER", function("UPPER", BasicType.Str, BasicType.Str))
            .put("==", function("==", BasicType.Bool, BasicType.Int, BasicType.Int))
            .put("!=", function("!=", BasicType.Bool, BasicType.Str, BasicType.Str))
            .put("!", function("!", BasicType.Bool, BasicType.Bool))
            .put("||", function("||", BasicType.Bool, BasicType.Bool, BasicType.Bool))
            .put("RUNNING_SUM", LocalFunctions.convertToClientFunction(
                    function("ANALYTIC_WINDOW_SUM", BasicType.Int, BasicType.Int)))
            .build());

    /** The input of a node: [a] an integer, [b] a string with a collation. */
    private ClosedOperationTypeProvider inputFields() {
        // A new environment is built on each call, so no test sees types added by another.
        OutputEndpoint input = OutputEndpoint.of("input");
        TypeEnvironment environment = new TypeEnvironment(false);
        // [a] has no collation. [b] carries COLLATION, which the first test expects the UPPER
        // result to inherit.
        environment.addNewType(new FieldType("a", null, TypeRestrictions.INT, null, input, "a"));
        environment.addNewType(new FieldType("b", COLLATION, TypeRestrictions.STRING, null, input, "b"));
        return new ClosedOperationTypeProvider(OutputEndpoint.of("calc"), environment);
    }

    /**
     * Every compile names node "calc" and property "/expression", so reported errors point at that
     * property. Errors go into the caller's list, and failures also throw.
     */
    private CompiledExpression compile(String expression, List<NodePropertyError> errors) throws ExpressionError {
        return compiler.compileExpression(expression, new NodeProperty("calc", "/expression"), inputFields(),
                ExpressionType.Scalar, errors);
    }

    /**
     * Joins the error class names into the assertion message, so a failed check shows which errors
     * were raised.
     */
    private static String names(List<NodePropertyError> errors) {
        return errors.stream().map(e -> e.getClass().getSimpleName()).collect(Collectors.joining(", "));
    }

    /**
     * Static and given the test instance, so it can be called inline with this. It expects both
     * the throw and exactly one recorded error, and returns that error for a type check.
     */
    private static NodePropertyError compileError(ExpressionCompilerTest test, String expression) {
        List<NodePropertyError> errors = new ArrayList<>();
        assertThrows(ExpressionError.class, () -> test.compile(expression, errors));
        assertEquals(1, errors.size(), names(errors));
        return errors.get(0);
    }

    @Test
    void compilingACalcExpression() throws ExpressionError {
        List<NodePropertyError> errors = new ArrayList<>();
        // [a] > 1 uses the Int overload of ">". Both branches are strings, so the CASE result is a
        // string.
        CompiledExpression expression = compile("IF [a] > 1 THEN UPPER([b]) ELSE \"x\" END", errors);

        assertTrue(errors.isEmpty(), names(errors));
        // IF is a CASE over true: [true, condition, then, else]
        CompiledCaseExpression caseExpression = assertInstanceOf(CompiledCaseExpression.class, expression);
        assertTrue(expression.getType().isSameType(TypeRestrictions.STRING), expression.getType().toString());
        List<CompiledExpression> parts = caseExpression.getLogicalExp();
        // Four parts as the comment above lays out: the literal true, the condition, the THEN
        // branch and the ELSE branch.
        assertEquals(4, parts.size());
        assertEquals("true", ((CompiledLiteralExpression) parts.get(0)).getValue());

        CompiledFuncallExpression condition = assertInstanceOf(CompiledFuncallExpression.class, parts.get(1));
        assertEquals(">", condition.getFunction());
        // Field references keep their brackets in the compiled tree, "[a]" rather than "a".
        // Dependencies are listed by bare names.
        assertEquals("[a]", ((CompiledIdentifierExpression) condition.getLogicalExp().get(0)).getIdentifier());
        assertEquals("1", ((CompiledLiteralExpression) condition.getLogicalExp().get(1)).getValue());
        assertTrue(condition.getType().isSameType(TypeRestrictions.BOOLEAN));

        CompiledFuncallExpression upper = assertInstanceOf(CompiledFuncallExpression.class, parts.get(2));
        assertEquals("UPPER", upper.getFunction());
        assertEquals("[b]", ((CompiledIdentifierExpression) upper.getLogicalExp().get(0)).getIdentifier());
        // The ELSE literal is stored already encoded, with its quotes.
        assertEquals("\"x\"", ((CompiledLiteralExpression) parts.get(3)).getValue());

        assertEquals(Set.of("a", "b"), expression.getFieldDependencies());
        // the string result takes the collation of the string field it is made of
        assertEquals(COLLATION, expression.getCollation());
    }

    @Test
    void operatorsAreCalledByTheEngineFunctionNames() throws ExpressionError {
        List<NodePropertyError> errors = new ArrayList<>();
        // The expression parses as (NOT ([a] = -1)) OR ([b] <> 'it''s'). NOT binds looser than =
        // but tighter than OR. In the result, '=' becomes "==", '<>' becomes "!=", and the
        // single-quoted literal becomes a double-quoted one.
        CompiledFuncallExpression or = assertInstanceOf(CompiledFuncallExpression.class,
                compile("NOT [a] = -1 OR [b] <> 'it''s'", errors));

        assertTrue(errors.isEmpty(), names(errors));
        assertEquals("||", or.getFunction());
        CompiledFuncallExpression not = (CompiledFuncallExpression) or.getLogicalExp().get(0);
        assertEquals("!", not.getFunction());
        CompiledFuncallExpression equals = (CompiledFuncallExpression) not.getLogicalExp().get(0);
        assertEquals("==", equals.getFunction());
        // a minus on a number literal is folded into the literal
        assertEquals("-1", ((CompiledLiteralExpression) equals.getLogicalExp().get(1)).getValue());
        CompiledFuncallExpression notEquals = (CompiledFuncallExpression) or.getLogicalExp().get(1);
        assertEquals("!=", notEquals.getFunction());
        // The doubled single quote in 'it''s' becomes a single one inside double quotes.
        assertEquals("\"it's\"", ((CompiledLiteralExpression) notEquals.getLogicalExp().get(1)).getValue());
    }

    @Test
    void analyticFunctionsAreCalledByTheirEngineNameAndWrittenAsOverExpressions() throws ExpressionError {
        List<NodePropertyError> errors = new ArrayList<>();
        // In {ORDERBY ... : fn(...)}, the part before the colon gives the ordering and the part
        // after it gives the analytic call.
        CompiledOverExpression over = assertInstanceOf(CompiledOverExpression.class,
                compile("{ORDERBY [a] ASC : RUNNING_SUM([a])}", errors));

        assertTrue(errors.isEmpty(), names(errors));
        assertEquals("ANALYTIC_WINDOW_SUM", over.getFuncallExp().getFunction());
        assertEquals(OrderByDirectionEnum.ASC, over.getOrderbys().getExpression().get(0).getDirection());
        // The result type admits Int but not Str, which matches the Int return type of
        // ANALYTIC_WINDOW_SUM.
        assertTrue(over.getType().isSuperSetOf(BasicType.Int) && !over.getType().isSuperSetOf(BasicType.Str));

        // bound as a computed field of a query, it is written to AQL as an over-expression
        BindingType binding = new BindingType();
        binding.setName("running");
        binding.setLogicalExp(over);
        ProjectType project = new ProjectType();
        project.setExpressions(new ListOfBindingsType().setKind("expressions"));
        project.getExpressions().getBinding().add(binding);
        LogicalQueryType query = new LogicalQueryType();
        query.setSelects(new SelectsType());
        query.getSelects().getField().add("running");
        query.setLogicalOp(project);
        // The query is converted to its external form and then serialized to XML, so the
        // assertions look at the text sent as AQL.
        String aql = new LogicalQueryXmlSerializer(QueryConverter.convertToExternalRepresentation(query, false), false)
                .serialize();
        assertTrue(aql.contains("<binding name=\"running\"><overExp><funcallExp function=\"ANALYTIC_WINDOW_SUM\""), aql);
        assertTrue(aql.contains("<orderbys><expression direction=\"asc\"><identifierExp identifier=\"[a]\""), aql);
        // a running sum works over the default window frame
        assertTrue(aql.contains("<frame"), aql);
        // outside an ORDERBY clause the analytic function is not available
        assertInstanceOf(AnalyticFunctionRequiresOrderBy.class, compileError(this, "RUNNING_SUM([a])"));
    }

    @Test
    void errorsInACalcExpressionAreReportedOnItsNodeProperty() {
        // an argument of the wrong type
        NodePropertyError wrongType = compileError(this, "UPPER([a])");
        assertInstanceOf(ConflictingParameterTypes.class, wrongType);
        assertEquals("/expression", wrongType.getProperty());

        // a function the data engine does not have
        NodePropertyError unknownFunction = compileError(this, "SHOUT([b])");
        // The unknown function is not reported directly. It is wrapped in
        // ExpressionPropertyWrapper, whose langUserException holds the UnknownFunction.
        assertInstanceOf(UnknownFunction.class,
                assertInstanceOf(ExpressionPropertyWrapper.class, unknownFunction).langUserException);

        // a field the input does not have
        UnknownFieldInExpression unknownField = assertInstanceOf(UnknownFieldInExpression.class, compileError(this, "UPPER([c])"));
        // The field name is reported without brackets.
        assertEquals("c", unknownField.fieldName);

        // a statement the grammar recognises as incomplete
        assertInstanceOf(IfStatementMissingEnd.class, compileError(this, "IF [a] > 1 THEN [b]"));
    }

    @Test
    void aFunctionOfAnyNumberOfArgumentsTakesMoreThanItDeclares() throws ExpressionError {
        // as the data engine lists it: two integers declared, more may follow
        ExpressionCompiler varArgs = new ExpressionCompiler(ImmutableListMultimap.of("GREATEST",
                new ExpressionFunction("GREATEST", "GREATEST", "test", BasicType.Int,
                        ImmutableList.of(BasicType.Int, BasicType.Int), false, false, false, true)));
        List<NodePropertyError> errors = new ArrayList<>();
        CompiledFuncallExpression greatest = assertInstanceOf(CompiledFuncallExpression.class,
                varArgs.compileExpression("GREATEST([a], 2, 3)", new NodeProperty("calc", "/expression"),
                        inputFields(), ExpressionType.Scalar, errors));

        assertTrue(errors.isEmpty(), names(errors));
        assertEquals(3, greatest.getLogicalExp().size());
    }
}
