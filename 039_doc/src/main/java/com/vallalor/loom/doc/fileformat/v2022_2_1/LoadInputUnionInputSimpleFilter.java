/*
 * Models a simple filter for an input-union load step: the base filter's inclusivity, type and
 * attribute, plus an operator, a numeric operand and an optional unit, all bound to JSON by
 * Jackson. The no-argument constructor and the two field constructors set the filter type to
 * Simple. The constructor that takes an existing filter takes all its base fields from that
 * filter. Setters return this so calls can be chained, and toString prints every field inside
 * braces.
 */
package com.vallalor.loom.doc.fileformat.v2022_2_1;

import com.fasterxml.jackson.annotation.JsonProperty;

import jakarta.validation.constraints.NotNull;

public class LoadInputUnionInputSimpleFilter extends LoadInputUnionInputFilter {

    @JsonProperty("operator")
    @NotNull
    private LoadInputUnionInputFilterConstants.Operator operator;

    @JsonProperty("operand")
    @NotNull
    private Long operand;

    @JsonProperty("unit")
    private LoadInputUnionInputFilterConstants.Unit unit;

    public LoadInputUnionInputSimpleFilter() {
        super();
        // Set after super() so that an instance built with no arguments, as Jackson builds it,
        // already reports Simple before any properties are filled in.
        setFilterType(LoadInputUnionInputFilterConstants.FilterType.Simple);
    }

    public LoadInputUnionInputSimpleFilter(
        LoadInputUnionInputFilterConstants.FilterInclusivity filterInclusivity,
        LoadInputUnionInputFilterConstants.FilterAttribute attribute,
        LoadInputUnionInputFilterConstants.Operator operator,
        Long operand,
        LoadInputUnionInputFilterConstants.Unit unit
    ) {
        super(
            filterInclusivity,
            LoadInputUnionInputFilterConstants.FilterType.Simple,
            attribute
        );
        this.operator = operator;
        this.operand = operand;
        this.unit = unit;
    }

    public LoadInputUnionInputSimpleFilter(
        LoadInputUnionInputFilterConstants.FilterInclusivity filterInclusivity,
        LoadInputUnionInputFilterConstants.FilterAttribute attribute,
        LoadInputUnionInputFilterConstants.Operator operator,
        Long operand
    ) {
        super(
            filterInclusivity,
            LoadInputUnionInputFilterConstants.FilterType.Simple,
            attribute
        );
        this.operator = operator;
        this.operand = operand;
        this.unit = null;
    }

    /**
     * Create LoadInputUnionInputSimpleFilter from a filter to set the filter inclusivity,
     * type and attribute.
     * @param filter
     */
    public LoadInputUnionInputSimpleFilter(
        LoadInputUnionInputFilter filter,
        LoadInputUnionInputFilterConstants.Operator operator,
        Long operand,
        LoadInputUnionInputFilterConstants.Unit unit
    ) {
        // The base fields come from filter as they are, so the filter type here is whatever filter
        // holds; it is not forced to Simple.
        super(filter);
        this.operator = operator;
        this.operand = operand;
        this.unit = unit;
    }

    public LoadInputUnionInputFilterConstants.Operator getOperator() {
        return operator;
    }

    public LoadInputUnionInputSimpleFilter setOperator(LoadInputUnionInputFilterConstants.Operator operator) {
        this.operator = operator;
        return this;
    }

    public Long getOperand() {
        return operand;
    }

    public LoadInputUnionInputSimpleFilter setOperand(Long operand) {
        this.operand = operand;
        return this;
    }

    public LoadInputUnionInputFilterConstants.Unit getUnit() {
        return unit;
    }

    public LoadInputUnionInputSimpleFilter setUnit(LoadInputUnionInputFilterConstants.Unit unit) {
        this.unit = unit;
        return this;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LoadInputUnionInputSimpleFilter)) {
            return false;
        }
        if (!super.equals(obj)) {
            return false;
        }
        LoadInputUnionInputSimpleFilter that = (LoadInputUnionInputSimpleFilter) obj;
        // After the base fields match, only operator and operand are compared, so two filters that
        // differ only in unit are equal. Both fields are dereferenced directly and must be
        // non-null, as their @NotNull marks require.
        return operator.equals(that.operator) &&
                operand.equals(that.operand);
    }

    @Override
    public String toString() {
        // Every field is printed, for example {filterInclusivity: ..., operator: ..., operand: 5,
        // unit: null} when no unit is set.
        return "{"
            + "filterInclusivity: " + getIsInclusive() + ", "
            + "filterType: " + getFilterType() + ", "
            + "attribute: " + getAttribute() + ", "
            + "operator: " + getOperator() + ", "
            + "operand: " + getOperand() + ", "
            + "unit: " + getUnit()
            + "}";
    }
}
