/*
 * Logical field whose values come from an expression, holding the expression text, its compiled
 * form, lookup fields and a calculation type. Jackson and CalculatedFieldBuilder.build both create
 * it through one constructor. That constructor fills a missing collation from the compiled
 * expression and makes sure the stored compiled expression has resolved types. toBuilder returns a
 * builder for edits.
 */
package com.vallalor.loom.lang.api.logicalmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.doc.fileformat.v2019_3_1.SemanticRole;
import com.vallalor.loom.lang.api.CompiledExpression;

public class CalculatedField extends LogicalField {
    @JsonProperty("compiledExpression")
    private final CompiledExpression compiledExpression;

    @JsonProperty("expression")
    private final String expression;

    @JsonProperty("lookupFields")
    private final ImmutableMap<String, LogicalField> lookupFields;

    @JsonProperty("calculationType")
    private final CalculationType calculationType;

    public static CalculatedFieldBuilder builder() {
        return new CalculatedFieldBuilder();
    }

    @JsonCreator
    public CalculatedField(@JsonProperty("name") String name, @JsonProperty("datatype") String datatype,
                           @JsonProperty("collation") String collation, @JsonProperty("containsNulls") boolean containsNulls,
                           @JsonProperty("constraints") String constraints,  @JsonProperty("nodeId") String nodeId,
                           @JsonProperty("fieldId") String fieldId, @JsonProperty("compiledExpression") CompiledExpression compiledExpression,
                           @JsonProperty("expression") String expression,
                           @JsonProperty("lookupFields") ImmutableMap<String, LogicalField> lookupFields,
                           @JsonProperty("calculationType") CalculationType calculationType, @JsonProperty("originalNodeId")  String originalNodeId,
                           @JsonProperty("originalOrdinal") int originalOrdinal, @JsonProperty("errorField") boolean errorField, @JsonProperty("semanticRole") SemanticRole semanticRole,
                           @JsonProperty("props") ImmutableMap<String, String> props,  @JsonProperty("isGenerated") boolean isGenerated) {
        // Collation choice: a non-empty collation argument wins. A null or empty one falls back to
        // the compiled expression's collation, or to null when there is no compiled expression.
        // Example: an empty collation with an expression reporting collation C stores C.
        super(name, datatype,
                (collation != null && !collation.isEmpty()) ? collation : (compiledExpression != null ? compiledExpression.getCollation(): null),
                containsNulls, constraints, nodeId, fieldId, originalNodeId, originalOrdinal, errorField, semanticRole, props, isGenerated);
        // Copy only when the types still need resolving
        this.compiledExpression = (compiledExpression == null || compiledExpression.hasResolvedType() ) ? compiledExpression : compiledExpression.deepCopyWithResolvedTypes();

        this.expression = expression;
        this.lookupFields = lookupFields;
        this.calculationType = calculationType;
    }

    /**
     * Returns the copy with resolved types when the constructor made one, not the argument that
     * was passed in.
     */
    public CompiledExpression getCompiledExpression() {
        return compiledExpression;
    }

    public String getExpression() {
        return expression;
    }

    public ImmutableMap<String, LogicalField> getLookupFields() {
        return lookupFields;
    }

    public CalculationType getCalculationType() {
        return calculationType;
    }

    /**
     * Validate lookup in scope for use. Currently always succeeds.
     */
    public boolean validateEnvironment() {
        return true;
    }

    /**
     * originalNodeId, originalOrdinal, errorField, semanticRole and isGenerated are not passed to
     * the builder, and the builder constructor sets isGenerated to false. Building from the result
     * therefore does not reproduce those values from this field.
     */
    @Override
    public CalculatedFieldBuilder toBuilder() {
        return new CalculatedFieldBuilder(getName(), getDatatype(), getCollation(), isContainsNulls(), getConstraints(), getNodeId(),
                getFieldId(), getCompiledExpression(), getExpression(), getLookupFields(), getCalculationType(), getProps());
    }
}
