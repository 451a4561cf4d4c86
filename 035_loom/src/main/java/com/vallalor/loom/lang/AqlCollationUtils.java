package com.vallalor.loom.lang;

import com.google.common.collect.ImmutableMap;
import com.elverel.maestro.logicalQuery.instance.DataTypeEncodingsEnum;
import com.vallalor.loom.aqlFormat.ShapeTypeEnum;
import com.vallalor.loom.common.CollationUtils;
import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.ExpressionTypeProvider;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedEntityBuilder;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedField;
import com.vallalor.loom.lang.api.logicalmodel.CalculationType;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;
import com.vallalor.loom.lang.api.logicalmodel.MappedField;
import com.vallalor.loom.lang.api.logicalmodel.OpaqueField;
import com.vallalor.loom.lang.api.logicalmodel.PhysicalField;
import com.vallalor.loom.lang.api.logicalmodel.SystemField;
import com.vallalor.loom.lang.api.types.BasicType;
import com.vallalor.loom.lang.api.types.TypeRestrictions;
import com.vallalor.loom.lang.backend.LogicalModelCompilerHelpers;
import com.vallalor.loom.lang.expressions.compiledExpressions.CompiledFuncallExpression;
import com.vallalor.loom.lang.expressions.compiledExpressions.CompiledIdentifierExpression;
import com.vallalor.loom.lang.expressions.compiledExpressions.CompiledLiteralExpression;
import com.vallalor.loom.lang.expressions.compiledExpressions.ExpressionWithChildren;
import com.vallalor.loom.lang.expressions.types.LiteralTypeProvider;

import java.util.Map;

/**
 * Helpers that find string collations in compiled expressions and wrap expressions in recollation
 * or no-op function calls. "UNKNOWN" is the sentinel for "no collation applies".
 */
public class AqlCollationUtils {

    /**
     * Called with two children: the expression and a quoted collation string literal.
     */
    public static final String collationFunctionName = "$SYS_RECOLLATE$";

    public static final String noopFunctionName = "$SYS_NOOP_HYPER$";

    /**
     * Traverse the input field's expression tree to find a collation
     * @param inputField The field to find a collation for
     * @return the field's collation. If the field is not a calculated field, it will return the inputField's defined collation.
     */
    public static String findExpressionCollation(LogicalField inputField){
        if (inputField instanceof CalculatedField) {
            CalculatedField calcInputField = (CalculatedField) inputField;
            return AqlCollationUtils.findExpressionCollation(calcInputField.getCompiledExpression(), calcInputField.getLookupFields(), null);
        }
        return inputField.getCollation();
    }

    /**
     * Traverse a compiled expression and its children to find the collation
     * if the compiled expression carries a known collation, immediately return it
     * otherwise resolve it from the referenced field or the children's collations
     * @param inputExpression the Compiled expression to traverse
     * @param evaluationContext the logical fields existing in this node that this expression can depend on
     * @param seenFields the logical fields existing in the entire flow that this expression can depend on
     * @return String representing the AqlLiteral variant of the collation.
     */
    public static String findExpressionCollation(CompiledExpression inputExpression, Map<String, LogicalField> evaluationContext, Map<String, LogicalField> seenFields) {
        CompiledExpression retVal = inputExpression;
        // Non-string expressions, literals and expressions that already carry a collation are
        // answered here without a tree walk.
        String trivialCollation = AqlCollationUtils.findTrivialExpressionCollations(retVal);
        if(trivialCollation != null) {
            return trivialCollation;
        }

        if (retVal instanceof CompiledIdentifierExpression) {
            final CompiledIdentifierExpression identifierExpression = (CompiledIdentifierExpression) retVal;
            String id = identifierExpression.getIdentifier();
            final String unwrappedId = LogicalModelCompilerHelpers.unwrapIdentifier(id);
            // Looks in the node's own fields first and falls back to the flow-wide seenFields.
            // Without seenFields, an unresolved identifier yields "UNKNOWN".
            LogicalField expression = evaluationContext.get(unwrappedId);
            if (expression == null) {
                if (seenFields == null) {
                    return "UNKNOWN";
                }
                else
                    expression = seenFields.get(unwrappedId);
            }
            if (expression == null) {
                return "UNKNOWN";
            }

            // A SystemField is replaced by its actual field before classification, so the checks
            // below see the underlying kind.
            if (expression instanceof SystemField) {
                final SystemField systemField = (SystemField) expression;
                expression = systemField.getActualField();
            }
            if (expression instanceof PhysicalField) {
                if (expression.getCollation() == null) {
                    return "UNKNOWN";
                }
                return expression.getCollation();
            }
            // A mapped field takes its collation from the original field. A calculated original is
            // walked using its own lookup fields, not seenFields.
            if (expression instanceof MappedField) {
                final MappedField mappedField = (MappedField) expression;
                LogicalField originalField = mappedField.getOriginalField();
                final String originalCollation = findExpressionCollation(originalField);
                return originalCollation == null ? "UNKNOWN" : originalCollation;
            } else if (expression instanceof OpaqueField) {
                final OpaqueField opaqueField = (OpaqueField) expression;
                // An empty opaque collation is treated the same as a missing one.
                if (opaqueField.getCollation() == null || opaqueField.getCollation().isEmpty()) {
                    return "UNKNOWN";
                }
                return opaqueField.getCollation();
            }
            // Any other kind, such as a calculated field, recurses through the single-field
            // overload.
            return findExpressionCollation(expression);
        }
        // Stays empty when there are no children. The first child's collation is taken as-is, and
        // each later differing one is merged pairwise, e.g. children A, A, B give
        // resolveCollation(A, B).
        String previousCollation = "";
        if (inputExpression instanceof ExpressionWithChildren) {
            final ExpressionWithChildren expressionWithChildren = (ExpressionWithChildren) inputExpression;
            for (CompiledExpression child : expressionWithChildren.getChildren()) {
                final String childCollation = findExpressionCollation(child, evaluationContext, seenFields);
                if (previousCollation.isEmpty()) {
                    previousCollation = childCollation;
                    continue;
                }
                if (!previousCollation.equals(childCollation)){
                    previousCollation = CollationUtils.resolveCollation(previousCollation, childCollation);
                }
            }
        }
        return previousCollation;
    }

    /**
     * Returns null only for a non-literal string-typed expression without a known collation.
     */
    private static String findTrivialExpressionCollations(CompiledExpression expr) {

        // If the node type does not report as a string,
        // then collation can be skipped safely
        if(!expr.getType().isSuperSetOf(BasicType.Str)) {
            return "UNKNOWN";
        }

        // string literals are also skippable always
        if(expr instanceof CompiledLiteralExpression) {
            return "UNKNOWN";
        }

        if (expr.getCollation() != null && !expr.getCollation().equals("UNKNOWN")) {
            return expr.getCollation();
        }

        // No trivial answer found, even though this expression is a string with an UNKNOWN collation
        // Deeper traversal of the expression tree needed.
        return null;
    }

    public static CompiledExpression wrapExpressionInCollationCast(CompiledExpression expr, String coll) {
        // A missing, empty or UNKNOWN collation returns the same instance unchanged, so no
        // recollation call is added.
        if (expr == null || coll == null || coll.isEmpty() || coll.equals("UNKNOWN")) {
            return expr;
        }

        ExpressionTypeProvider typeProvider = new LiteralTypeProvider(TypeRestrictions.STRING);
        CompiledFuncallExpression compiledCollationCastExpr = new CompiledFuncallExpression();

        compiledCollationCastExpr.setTypeProvider(typeProvider);
        compiledCollationCastExpr.setFunction(collationFunctionName);
        compiledCollationCastExpr.setShape(ShapeTypeEnum.SCALAR);
        compiledCollationCastExpr.addChildExpression(expr);
        // The collation is inserted between double quotes to form a string literal.
        CompiledLiteralExpression compiledLiteralExpression = new CompiledLiteralExpression(typeProvider, DataTypeEncodingsEnum.STRING, "\"" + coll + "\"");
        compiledCollationCastExpr.addChildExpression(compiledLiteralExpression);
        // Recording the collation on the wrapper lets later lookups return it from the trivial
        // check.
        compiledCollationCastExpr.setCollation(coll);
        return compiledCollationCastExpr;
    }

    /**
     * This function reaches out to a pre-existing entity field, and wraps it in a SYS_NOOP_HYPER function
     * as a materialized calculated field.
     */
    public static Entity wrapEntityFieldInHyperNoOp(Entity entity, String columnName) {
        // A null or absent column leaves the entity untouched.
        if (columnName == null || !entity.getFields().containsKey(columnName)){
            return entity;
        }
        final LogicalField fieldToBeWrapped = entity.getFields().get(columnName);
        // Datatypes other than date, datetime, integer and real keep the STRING provider.
        ExpressionTypeProvider typeProvider = LiteralTypeProvider.STRING;
        if (fieldToBeWrapped.getDatatype().equals(DataTypeEncodingsEnum.DATE.value())) {
            typeProvider = LiteralTypeProvider.DATE;
        }
        else if (fieldToBeWrapped.getDatatype().equals(DataTypeEncodingsEnum.DATETIME.value())) {
            typeProvider = LiteralTypeProvider.DATETIME;
        }
        else if (fieldToBeWrapped.getDatatype().equals(DataTypeEncodingsEnum.INTEGER.value())) {
            typeProvider = LiteralTypeProvider.INT;
        }
        else if (fieldToBeWrapped.getDatatype().equals(DataTypeEncodingsEnum.REAL.value())) {
            typeProvider = LiteralTypeProvider.REAL;
        }

        CompiledIdentifierExpression identifierExpression = new CompiledIdentifierExpression();
        identifierExpression.setIdentifier(LogicalField.nameToExpression(columnName));
        identifierExpression.setTypeProvider(typeProvider);
        final CompiledExpression hyperNoOpExpression = AqlCollationUtils.wrapExpressionInHyperNoOp(identifierExpression);
        // The field id concatenates node id and column name, e.g. node "n1", column "c" gives
        // "n1c". The field is materialized and reads the original column.
        CalculatedField hyperNoOpField = new CalculatedField(
                columnName,
                fieldToBeWrapped.getDatatype(),
                null,
                false,
                null,
                fieldToBeWrapped.getNodeId(),
                fieldToBeWrapped.getNodeId() + columnName,
                hyperNoOpExpression,
                String.format("HyperNoOp(%s)", columnName),
                entity.getFields(),
                CalculationType.materialize,
                fieldToBeWrapped.getNodeId(),
                fieldToBeWrapped.getOriginalOrdinal(),
                false,
                null,
                ImmutableMap.of(),
                false);

        CalculatedEntityBuilder ceb = new CalculatedEntityBuilder(entity);
        // The wrapper is registered under the original column name after all existing fields are
        // set.
        ceb.setFields(entity.getFields());
        ceb.addField(columnName, hyperNoOpField);
        return ceb.build();
    }


    public static CompiledExpression wrapExpressionInHyperNoOp(CompiledExpression expr) {
        if (expr == null) {
            return expr;
        }
        ExpressionTypeProvider typeProvider;
        // Order matters: a type that is a superset of several restrictions takes the first match,
        // and anything unmatched falls back to STRING.
        if (expr.getType().isSuperSetOf(TypeRestrictions.BOOLEAN)) {
            typeProvider = new LiteralTypeProvider(TypeRestrictions.BOOLEAN);
        }
        else if (expr.getType().isSuperSetOf(TypeRestrictions.DATE)) {
            typeProvider = new LiteralTypeProvider(TypeRestrictions.DATE);
        }
        else if (expr.getType().isSuperSetOf(TypeRestrictions.DATETIME)) {
            typeProvider = new LiteralTypeProvider(TypeRestrictions.DATETIME);
        }
        else if (expr.getType().isSuperSetOf(TypeRestrictions.STRING)) {
            typeProvider = new LiteralTypeProvider(TypeRestrictions.STRING);
        }
        else if (expr.getType().isSuperSetOf(TypeRestrictions.REAL)) {
            typeProvider = new LiteralTypeProvider(TypeRestrictions.REAL);
        }
        else if (expr.getType().isSuperSetOf(TypeRestrictions.INT)) {
            typeProvider = new LiteralTypeProvider(TypeRestrictions.INT);
        }
        else {
            typeProvider = new LiteralTypeProvider(TypeRestrictions.STRING);
        }
        CompiledFuncallExpression compiledNoopWrapperExpression = new CompiledFuncallExpression();

        compiledNoopWrapperExpression.setTypeProvider(typeProvider);
        compiledNoopWrapperExpression.setFunction(AqlCollationUtils.noopFunctionName);
        compiledNoopWrapperExpression.setShape(ShapeTypeEnum.SCALAR);
        compiledNoopWrapperExpression.addChildExpression(expr);
        // Carries the child's collation so that wrapping does not hide it from collation lookups.
        compiledNoopWrapperExpression.setCollation(expr.getCollation());
        return compiledNoopWrapperExpression;
    }

    /**
     * Wraps string fields of source collation in a binary collation for cross-collation comparisons
     * @param entity The input entity
     * @param sourceCollation The collation of the string fields to rewrite
     * @return A new entity that contains all the same fields, in the same ordering, except for the binary rewrite
     */
    public static Entity castCollationToBinary(Entity entity, String sourceCollation) {
        final CalculatedEntityBuilder calculatedEntityBuilder = new CalculatedEntityBuilder(entity);

        for (final LogicalField logicalField : entity.getFields().values()) {
            // Non-string fields and strings of any other collation are copied through unchanged.
            if (!logicalField.getDatatype().equals("string") || logicalField.getCollation() == null || !logicalField.getCollation().equals(sourceCollation)) {
                calculatedEntityBuilder.addField(logicalField.getName(), logicalField);
                continue;
            }
            // The field is replaced by a materialized calculation that reads the same name and
            // recollates it to "binary".
            CompiledExpression identifierExpression = LogicalModelCompilerHelpers.createIdentifier(logicalField.getName(), logicalField.getDatatype());
            CompiledExpression fieldWithCollationCast = wrapExpressionInCollationCast(identifierExpression, "binary");
            final LogicalField newField = new CalculatedField(
                    logicalField.getName(),
                    "string",
                    "binary",
                    true,
                    null,
                    logicalField.getNodeId(),
                    logicalField.getFieldId(),
                    fieldWithCollationCast,
                    "",
                    entity.getFields(),
                    CalculationType.materialize,
                    logicalField.getOriginalNodeId(),
                    logicalField.getOriginalOrdinal(),
                    logicalField.isErrorField(),
                    logicalField.getSemanticRole(),
                    ImmutableMap.of(),
                    false);

            calculatedEntityBuilder.addField(logicalField.getName(), newField);
        }
        return calculatedEntityBuilder.build();
    }

    /**
     * Wraps LROOT collated string fields in binary collation for cross-collation comparisons
     * @param entity The input entity
     * @return A new entity that contains all the same fields, in the same ordering, except for the binary rewrite
     */
    public static Entity changeRootCollationsToBinary(Entity entity) {
        return castCollationToBinary(entity, "LROOT");
    }

    /**
     * Wraps binary collated string fields in a binary recollation function
     * @param entity The input entity
     * @return A new entity that contains all the same fields, in the same ordering, except for the binary recollation rewrite
     */
    public static Entity castBinaryCollationsToBinary(Entity entity) {
        // Fields already binary still get an explicit recollation wrapper.
        return castCollationToBinary(entity, "binary");
    }
}
