package com.vallalor.expressions.lang.expressions.api.types;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Objects;

import javax.annotation.concurrent.Immutable;

/**
 *
 * An encoding and decoding utility for the tableau expressions function JSON
 */
@Immutable
public class ExpressionFunction {

    /**
     * The name of the function.
     */
    public final String name;

    /**
     * The name of the 'group' that the function belongs to. For display purposes.
     */
    public final String group;

    /**
     * The return type
     */
    public final BasicType returnType;

    /**
     * The parameter types
     */
    public final ImmutableList<BasicType> paramTypes;

    public final boolean isAggregate;

    public final boolean isTableCalc;

    public final boolean isAnalytic;

    /**
     * Whether or not the param types are variable - the final parameter may be repeated any number of times.
     */
    public final boolean isVarArgs;

    /**
     * Jackson constructor
     *
     * @param name The name of the function.
     * @param group The name of the 'group' that the function belongs to. For display purposes.
     * @param returnType The return type
     * @param paramTypes The parameter types
     * @param isAggregate Aggregate function
     * @param isTableCalc TableCalc function
     * @param isAnalytic Analytic function
     * @param isVarArgs Whether the function is var args.
     */
    @JsonCreator
    public ExpressionFunction(@JsonProperty("name") String name,
                              @JsonProperty("group") String group,
                              @JsonProperty("returnType") String returnType,
                              @JsonProperty("paramTypes") List<String> paramTypes,
                              @JsonProperty("isAggregate") boolean isAggregate,
                              @JsonProperty("isTableCalc") boolean isTableCalc,
                              @JsonProperty("isAnalytic") boolean isAnalytic,
                              @JsonProperty("isVarArgs") boolean isVarArgs) {
        this.name = name;
        this.group = group;
        // Unknown type names become None instead of failing; a null name throws from
        // fromExpressionType's lowercase fallback.
        this.returnType = BasicType.fromExpressionType(returnType);
        // A null paramTypes list throws here; the mapped types are copied, so later changes to the
        // given list do not reach this object.
        this.paramTypes = ImmutableList.copyOf(paramTypes.stream().map(BasicType::fromExpressionType).iterator());
        this.isAggregate = isAggregate;
        this.isTableCalc = isTableCalc;
        this.isAnalytic = isAnalytic;
        this.isVarArgs = isVarArgs;
    }

    public ExpressionFunction(String name, String group, BasicType returnType,
                              ImmutableList<BasicType> paramTypes,
                              boolean isAggregate, boolean isTableCalc, boolean isAnalytic, boolean isVarArgs) {
        this.name = name;
        this.group = group;
        this.returnType = returnType;
        // Stored as given with no checks; nulls are not rejected in this constructor.
        this.paramTypes = paramTypes;
        this.isAggregate = isAggregate;
        this.isTableCalc = isTableCalc;
        this.isAnalytic = isAnalytic;
        this.isVarArgs = isVarArgs;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ExpressionFunction)) return false;
        ExpressionFunction that = (ExpressionFunction) o;
        // Compares every field, so two functions with the same name but different parameter types
        // are unequal.
        return isAggregate == that.isAggregate && isTableCalc == that.isTableCalc && isAnalytic == that.isAnalytic
            && isVarArgs == that.isVarArgs && Objects.equals(name, that.name) && Objects.equals(group, that.group)
            && returnType == that.returnType && Objects.equals(paramTypes, that.paramTypes);
    }

    @Override
    public int hashCode() {

        // Hashes the same fields that equals compares, keeping the two consistent.
        return Objects.hash(name, group, returnType, paramTypes, isAggregate, isTableCalc, isAnalytic, isVarArgs);
    }

    @Override
    public String toString() {
        // Prints only the name, so overloads of one function look identical when printed.
        return name;
    }
}
