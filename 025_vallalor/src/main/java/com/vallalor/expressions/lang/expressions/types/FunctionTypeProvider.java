package com.vallalor.expressions.lang.expressions.types;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;
import com.vallalor.expressions.lang.expressions.api.ExpressionTypeProvider;
import com.vallalor.expressions.lang.expressions.api.exceptions.AggregationFunctionNotSupported;
import com.vallalor.expressions.lang.expressions.api.exceptions.ConflictingExpressionType;
import com.vallalor.expressions.lang.expressions.api.exceptions.ConflictingParameterTypes;
import com.vallalor.expressions.lang.expressions.api.exceptions.ConflictingReturnType;
import com.vallalor.expressions.lang.expressions.api.exceptions.UnknownFunction;
import com.vallalor.expressions.lang.expressions.api.types.BasicType;
import com.vallalor.expressions.lang.expressions.api.types.ExpressionFunction;
import com.vallalor.expressions.lang.expressions.api.types.ExpressionSourceInfo;
import com.vallalor.expressions.lang.expressions.api.types.TypeRelationships;
import com.vallalor.expressions.lang.expressions.api.types.TypeRestriction;
import com.vallalor.expressions.lang.expressions.api.types.TypeRestrictions;
import com.vallalor.expressions.lang.expressions.api.types.TypeUnion;

import jakarta.annotation.Nonnull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This object represents a function and is used during type inference to pick the correct implementation of a given
 * function name based on parameters.
 */
public class FunctionTypeProvider implements ExpressionTypeProvider {

    /**
     * The function name.
     */
    @Nonnull
    @JsonProperty("name")
    final String name;

    /**
     * The source info for the function.
     */
    @Nonnull
    @JsonProperty("sourceInfo")
    final ExpressionSourceInfo sourceInfo;

    /**
     * The type providers for the function parameters.
     */
    @Nonnull
    @JsonProperty("paramProviders")
    final List<ExpressionTypeProvider> paramProviders;

    /**
     * The current list of implementations that match the currently discovered types.
     */
    @JsonProperty("matchingFunctions")
    List<ExpressionFunction> matchingFunctions;

    /**
     * The current return type resolution.
     */
    @JsonProperty("returnValue")
    TypeRestrictions returnValue;

    @JsonCreator
    FunctionTypeProvider(
            @JsonProperty("name") @Nonnull String name,
            @JsonProperty("sourceInfo") @Nonnull ExpressionSourceInfo sourceInfo,
            @JsonProperty("matchingFunctions") @Nonnull List<ExpressionFunction> matchingFunctions,
            @JsonProperty("returnValue") @Nonnull TypeRestrictions returnValue,
            @JsonProperty("paramProviders") @Nonnull List<ExpressionTypeProvider> paramProviders) {
        this.name = name;
        this.sourceInfo = sourceInfo;
        this.matchingFunctions = matchingFunctions;
        this.returnValue = returnValue;
        this.paramProviders = paramProviders;
    }

    /**
     * Matched case-sensitively. An unknown call with one of these names gets
     * AggregationFunctionNotSupported instead of UnknownFunction.
     */
    private static final List<String> LOD_FUNCTIONS = Arrays.asList(
            "MAX",
            "MIN",
            "SUM",
            "AVG",
            "COUNT",
            "COUNTD",
            "MEDIAN",
            "STDEV",
            "STDEVP",
            "VAR",
            "VARP",
            "PERCENTILE"
    );

    /**
     * An empty candidate list fails at once. Otherwise the first refinement runs against
     * returnValue, dropping candidates whose parameters or return type don't fit. hasChanged is
     * true if that narrowed the return type or any parameter.
     */
    @Nonnull
    public static ExpressionTypeProvider.Created<FunctionTypeProvider>
    create(
            @Nonnull String name,
            @Nonnull List<ExpressionFunction> functions,
            @Nonnull ExpressionSourceInfo sourceInfo,
            @Nonnull TypeRestrictions returnValue,
            @Nonnull List<ExpressionTypeProvider> paramProviders) throws
            ConflictingExpressionType,
            ConflictingParameterTypes,
            ConflictingReturnType,
            UnknownFunction,
            AggregationFunctionNotSupported {
        if (functions.isEmpty()) {
            if (LOD_FUNCTIONS.contains(name)){
                throw new AggregationFunctionNotSupported(sourceInfo);
            }
            throw new UnknownFunction(name);
        }
        FunctionTypeProvider retVal = new FunctionTypeProvider(name, sourceInfo, functions, returnValue,
                paramProviders);
        // Updates them to remove invalid functions
        Updates update = retVal.refineFunctions(returnValue);
        boolean hasChanged = retVal.update(update);
        return new ExpressionTypeProvider.Created<>(retVal, hasChanged);
    }

    /**
     * Replaces the candidate list and return type wholesale, and passes on the flag from
     * refineFunctions.
     */
    private boolean update(Updates updates) {
        matchingFunctions = updates.newExpressionFunctions;
        returnValue = updates.newReturnValue;
        return updates.parametersWereUpdated;
    }

    @Override
    public TypeRestrictions getType() {
        return returnValue;
    }

    @Override
    public boolean refine(TypeRestrictions typeRestrictions) throws
            ConflictingExpressionType,
            ConflictingParameterTypes,
            ConflictingReturnType {

        // Checked before refineFunctions, so a disjoint restriction throws without touching the
        // candidates or the return type.
        TypeRelationships typeRelationships = returnValue.relationTo(typeRestrictions);
        if (typeRelationships == TypeRelationships.Disjoint) {
            throw new ConflictingExpressionType(returnValue, typeRestrictions);
        }
        Updates refinementUpdates = refineFunctions(typeRestrictions);
        boolean typeChanged = update(refinementUpdates);
        return typeChanged;
    }

    /**
     * Decided by the first remaining candidate alone. Aggregate takes precedence over tablecalc.
     */
    public String getShape() {
        if (matchingFunctions.isEmpty()) {
            // Fallback, happens if no function is found
            return "scalar";
        }

        String retVal = "scalar";
        if (matchingFunctions.get(0).isAggregate) {
            retVal = "aggregate";
        }
        else if (matchingFunctions.get(0).isTableCalc) {
            retVal = "tablecalc";
        }

        return retVal;
    }

    @Nonnull
    public List<ExpressionTypeProvider> getParamProviders() {
        return paramProviders;
    }

    /**
     * Whenever the type changes for either the return value or parameters, the method revalidates
     * this function type.
     *
     * @return An {@link Updates} object containing the new state.
     * @throws ConflictingParameterTypes    If no function with the given name has a parameter reconcilable with
     *                                      the current parameters.
     * @throws ConflictingReturnType        If the refined return type is empty or no matching function can
     *                                      return it.
     * @throws ConflictingExpressionType    If a parameter cannot be refined to the possible parameter types.
     */
    private Updates refineFunctions(TypeRestrictions newRetValRestrictions) throws
            ConflictingExpressionType,
            ConflictingParameterTypes,
            ConflictingReturnType {
        // Snapshot of the parameter types taken before any are refined below, so all candidates
        // are matched against the same values.
        ImmutableList.Builder<TypeRestrictions> builder = ImmutableList.builder();
        for (ExpressionTypeProvider provider : paramProviders) {
            builder.add(provider.getType());
        }
        // Find the functions that have parameters compatible with the current assignments
        List<TypeRestrictions> params = builder.build();
        List<ExpressionFunction> functionsWithMatchingParameters = new ArrayList<>();
        for (ExpressionFunction currFun : matchingFunctions) {
            // Exact arity: each argument's current restriction must still admit the declared type
            // at that position. Varargs candidates with equal counts are matched here too.
            if ((currFun.paramTypes.size() == params.size())) {
                boolean matches = true;
                int i = 0;
                while (matches && i < currFun.paramTypes.size()) {
                    TypeRestrictions currParam = params.get(i);
                    // Every parameter that is passed in must be compatible with the source
                    matches &= currParam.isSuperSetOf(currFun.paramTypes.get(i));
                    i++;
                }
                if (matches) {
                    functionsWithMatchingParameters.add(currFun);
                }
            }
            else if (currFun.paramTypes.size() < params.size() && currFun.isVarArgs) {
                // Accounts for situations where a method is declared with a fixed set of parameters and a repeating
                // last param.
                // Ex: SUM(arg1) OR SUM(arg1, arg2). The last param can repeat N times.
                boolean matches = true;
                int i = 0;
                BasicType basicType = null;
                while (matches && i < currFun.paramTypes.size()) {
                    TypeRestrictions currParam = params.get(i);
                    basicType = currFun.paramTypes.get(i);
                    matches &= currParam.isSuperSetOf(basicType);
                    i++;
                }
                // Extra arguments must each admit the last declared type. Example: declared (INT,
                // STRING) and called with 4 arguments, so arguments 3 and 4 must admit STRING.
                while (matches && i < params.size()) {
                    TypeRestrictions currParam = params.get(i);
                    matches &= currParam.isSuperSetOf(basicType);
                    i++;
                }
                if (matches) {
                    functionsWithMatchingParameters.add(currFun);
                }
            }
        }

        if (functionsWithMatchingParameters.isEmpty()) {
            // If no function matches these parameters
            throw new ConflictingParameterTypes(sourceInfo, name, params);
        }

        // The return value argument can change based on the currently matching parameters
        // For example, CASE with INT parameters can never return a DATE.
        TypeRestrictions refinedReturnValue = returnValue.refineType(newRetValRestrictions);
        // Compared by reference, so only a newly narrowed empty result throws. The candidates' own
        // return types are checked below.
        if (refinedReturnValue != returnValue && refinedReturnValue.isEmpty()){
            throw new ConflictingReturnType(sourceInfo, name, returnValue, newRetValRestrictions);
        }

        // This represents the possible types that can be accepted as parameters and
        // will be compiled in the next step
        TypeUnion [] possibleTypes = new TypeUnion[paramProviders.size()];
        // One union per argument slot, collecting what any surviving candidate accepts there.
        // Candidates never declare more parameters than there are arguments, so the indexes stay
        // in range.
        Arrays.fill(possibleTypes, TypeUnion.EMPTY_UNION);
        TypeUnion possibleRetVals = TypeUnion.EMPTY_UNION;
        List<ExpressionFunction> functionsWithMatchingParametersAndReturnValue = new ArrayList<>();

        for (ExpressionFunction currFun : functionsWithMatchingParameters) {

            // The current return value is compatible if either it contains the current function's return value,
            // or if the current function's return value can be coerced into the return value.
            TypeUnion typesCoercibleFromReturnType = new TypeUnion(currFun.returnType).withCoercibleTypes();
            boolean isFunctionReturnValueCompatibleWithRefinedReturnValue =
                    refinedReturnValue.containsIntersectingTypes(typesCoercibleFromReturnType);

            // Function is possibly applicable (modulo derived param coercion)
            if (isFunctionReturnValueCompatibleWithRefinedReturnValue) {
                functionsWithMatchingParametersAndReturnValue.add(currFun);
                // Update the possible types based on the currently applicable functions
                // Extra varargs arguments take the last declared parameter type.
                for (int i = 0; i < possibleTypes.length; i++) {
                    BasicType paramType = currFun.paramTypes.get(Math.min(i, currFun.paramTypes.size() - 1));
                    possibleTypes[i] = possibleTypes[i].union(paramType);
                }
                possibleRetVals = possibleRetVals.union(typesCoercibleFromReturnType);
            }
        }

        // Raise an error if no functions match the given return type
        if (functionsWithMatchingParametersAndReturnValue.isEmpty()) {
            throw new ConflictingReturnType(sourceInfo, name, returnValue, newRetValRestrictions);
        }

        // Narrow the return type to what the matching functions can return
        TypeRestrictions newlyCalculatedReturnValue = refinedReturnValue.refineType(
                new TypeRestriction(possibleRetVals, sourceInfo));

        // True when the surviving candidates can return less than the refined return value allows.
        boolean signatureUpdated = !newlyCalculatedReturnValue.isSameType(refinedReturnValue);

        // Refine each of the parameter types to fit the matching functions
        for (int i = 0; i < possibleTypes.length; i++) {
            // Non-short-circuit |, so every parameter is refined even after a change is already
            // recorded.
            signatureUpdated = signatureUpdated | paramProviders.get(i).refine(
                    new TypeRestrictions(new TypeRestriction(possibleTypes[i], sourceInfo)));
        }

        return new Updates(
                signatureUpdated,
                functionsWithMatchingParametersAndReturnValue,
                newlyCalculatedReturnValue
        );
    }

    /**
     * Represents an update.
     */
    final static class Updates {
        final boolean parametersWereUpdated;
        final TypeRestrictions newReturnValue;
        final List<ExpressionFunction> newExpressionFunctions;

        public Updates(
                boolean parametersWereUpdated,
                List<ExpressionFunction> newExpressionFunctions,
                TypeRestrictions newReturnValue) {
            this.parametersWereUpdated = parametersWereUpdated;
            this.newExpressionFunctions = newExpressionFunctions;
            this.newReturnValue = newReturnValue;
        }
    }
}
