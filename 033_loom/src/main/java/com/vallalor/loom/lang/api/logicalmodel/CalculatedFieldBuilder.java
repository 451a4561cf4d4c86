/*
 * Mutable builder for CalculatedField that adds the expression, compiled expression, lookup
 * fields, calculation type, original node id and original ordinal to the inherited logical field
 * settings. build hands every value to the CalculatedField constructor, so the collation fallback
 * and the type resolution of the compiled expression happen at build time, not when the setters
 * run.
 */
package com.vallalor.loom.lang.api.logicalmodel;

import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.lang.api.CompiledExpression;

public class CalculatedFieldBuilder extends LogicalFieldBuilder<CalculatedFieldBuilder> {
    private CompiledExpression compiledExpression;
    private String expression;

    private ImmutableMap<String, LogicalField> lookupFields;
    private CalculationType calculationType;

    private String originalNodeId;
    private int originalOrdinal;

    /**
     * The no-argument builder defaults the calculation type to materialize; the copy constructor
     * takes it from its argument instead.
     */
    public CalculatedFieldBuilder() {
        this.calculationType = CalculationType.materialize;
    }

    /**
     * Used by CalculatedField.toBuilder. isGenerated is passed as false, and originalNodeId and
     * originalOrdinal keep their defaults of null and 0.
     */
    public CalculatedFieldBuilder(String name, String datatype, String collation, boolean containsNulls, String constraints, String nodeId, String fieldId,
                                  CompiledExpression compiledExpression, String expression,
                                  ImmutableMap<String, LogicalField> lookupFields,
                                  CalculationType calculationType, ImmutableMap<String, String> props) {
        super(name, datatype, collation, containsNulls, constraints, nodeId, fieldId, props, false);
        this.compiledExpression = compiledExpression;
        this.expression = expression;
        this.lookupFields = lookupFields;
        this.calculationType = calculationType;
    }


    public CompiledExpression getCompiledExpression() {
        return compiledExpression;
    }

    public CalculatedFieldBuilder setCompiledExpression(CompiledExpression compiledExpression) {
        this.compiledExpression = compiledExpression;
        return this;
    }

    public String getExpression() { return expression; }

    public CalculatedFieldBuilder setExpression(String expression) {
        this.expression = expression;
        return this;
    }

    public ImmutableMap<String, LogicalField> getLookupFields() {
        return lookupFields;
    }

    public CalculatedFieldBuilder setLookupFields(ImmutableMap<String, LogicalField> lookupFields) {
        this.lookupFields = lookupFields;
        return this;
    }

    public CalculationType getCalculationType() {
        return calculationType;
    }

    public CalculatedFieldBuilder setCalculationType(CalculationType calculationType) {
        this.calculationType = calculationType;
        return this;
    }

    public String getOriginalNodeId() {
        return originalNodeId;
    }

    public CalculatedFieldBuilder setOriginalNodeId(String originalNodeId) {
        this.originalNodeId = originalNodeId;
        return this;
    }

    public int getOriginalOrdinal() {
        return originalOrdinal;
    }

    public CalculatedFieldBuilder setOriginalOrdinal(int originalOrdinal) {
        this.originalOrdinal = originalOrdinal;
        return this;
    }

    /**
     * Reads the errorField value inherited from LogicalFieldBuilder.
     */
    public boolean getErrorField() {
        return errorField;
    }

    /**
     * errorField, semanticRole, props and isGenerated come from the inherited builder state.
     */
    @Override
    public CalculatedField build() {
        return new CalculatedField(name, datatype, collation, containsNulls, constraints, nodeId, fieldId,
                compiledExpression, expression, lookupFields, calculationType
                , originalNodeId, originalOrdinal, errorField, semanticRole, props, isGenerated);
    }
}
