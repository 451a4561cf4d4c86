package com.vallalor.loom.lang.expressions.types;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;
import com.vallalor.loom.exceptions.frontend.AggregationFunctionNotSupported;
import com.vallalor.loom.exceptions.frontend.AnalyticFunctionRequiresOrderBy;
import com.vallalor.loom.exceptions.frontend.UnknownFunction;
import com.vallalor.loom.lang.api.ExpressionTypeProvider;
import com.vallalor.loom.lang.api.TypeRelationships;
import com.vallalor.loom.lang.api.exceptions.frontend.ConflictingExpressionType;
import com.vallalor.loom.lang.api.exceptions.frontend.ConflictingParameterTypes;
import com.vallalor.loom.lang.api.exceptions.frontend.ConflictingReturnType;
import com.vallalor.loom.lang.api.types.BasicType;
import com.vallalor.loom.lang.api.types.ExpressionFunction;
import com.vallalor.loom.lang.api.types.ExpressionSourceInfo;
import com.vallalor.loom.lang.api.types.TypeRestriction;
import com.vallalor.loom.lang.api.types.TypeRestrictions;
import com.vallalor.loom.lang.api.types.TypeUnion;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 *  This class will handle getting the return type for all functions:
 *  Functions can have different return types depending on its parameters.
 *
 *  The signatures of the matching functions are kept as they are, so you
 *  could have a function that was resolved using the signature
 *   REGEX_MATCH (String, String) = Int
 * and end up calling it as
 *   REGEX_MATCH (DateTime, DateTime) = Int
 * which doesn't make sense. The issue with updating the function signature
 * with the most restricted type possible is that we could update a parameter
 * after a function call was refined, but then after executing other function
 * calls in other parts of the expression, we keep updating the parameter, and
 * the previous function call we resolved may no longer be possible.
 */
public class FunctionTypeProvider implements ExpressionTypeProvider {
    @Nonnull @JsonProperty("minervaFunctionName") final String minervaFunctionName;

    @Nonnull @JsonProperty("displayFunctionName") final String displayFunctionName;
    @Nonnull @JsonProperty("sourceInfo") final ExpressionSourceInfo sourceInfo;

    @Nonnull @JsonProperty("paramProviders") final List<ExpressionTypeProvider> paramProviders;

    /**
     * Candidate overloads still possible for this call. Each refinement replaces the list with a
     * subset of itself.
     */
    @JsonProperty("matchingFunctions") List<ExpressionFunction> matchingFunctions;
    @JsonProperty("returnValue") TypeRestrictions returnValue;

    @JsonCreator
    FunctionTypeProvider(@JsonProperty("minervaFunctionName") @Nonnull String minervaFunctionName,
                         @JsonProperty("displayFunctionName") @Nonnull String displayFunctionName,
                         @JsonProperty("sourceInfo") @Nonnull ExpressionSourceInfo sourceInfo,
                         @JsonProperty("matchingFunctions") @Nonnull List<ExpressionFunction> matchingFunctions,
                         @JsonProperty("returnValue") @Nonnull TypeRestrictions returnValue,
                         @JsonProperty("paramProviders") @Nonnull List<ExpressionTypeProvider> paramProviders) {
        this.minervaFunctionName = minervaFunctionName;
        this.displayFunctionName = displayFunctionName;
        this.sourceInfo = sourceInfo;
        this.matchingFunctions = matchingFunctions;
        this.returnValue = returnValue;
        this.paramProviders = paramProviders;
    }

    // NOTE: the names are matched case sensitively
    private static final List<String> LOD_FUNCTIONS = Arrays.asList("MAX", "MIN", "SUM", "AVG", "COUNT",
            "COUNTD", "MEDIAN", "STDEV", "STDEVP", "VAR", "VARP", "PERCENTILE");
    private static final List<String> ANALYTIC_FUNCTIONS = Arrays.asList("NTILE", "ROW_NUMBER", "RANK",
            "RANK_DENSE", "RANK_PERCENTILE", "RANK_MODIFIED", "LOOKUP", "LAST_VALUE", "RUNNING_AVG",
            "RUNNING_SUM");

    @Nonnull
    public static Created<FunctionTypeProvider> create(@Nonnull String minervaFunctionName,
                                                       @Nonnull String displayFunctionName,
                                                       @Nonnull List<ExpressionFunction> functions,
                                                       @Nonnull ExpressionSourceInfo sourceInfo,
                                                       @Nonnull TypeRestrictions returnValue,
                                                       @Nonnull List<ExpressionTypeProvider> paramProviders)
            throws ConflictingExpressionType, ConflictingParameterTypes, ConflictingReturnType, UnknownFunction,
            AggregationFunctionNotSupported, AnalyticFunctionRequiresOrderBy {

        // An empty overload list gets a more specific error chosen by display name. Aggregate
        // names are checked first, then analytic names, and any other name is reported as unknown.
        // Both lists match case sensitively.
        if (functions.isEmpty()) {
            if (LOD_FUNCTIONS.contains(displayFunctionName)) {
                throw new AggregationFunctionNotSupported(new TableauErrorCode(-46138845),
                        sourceInfo);
            }
            else if (ANALYTIC_FUNCTIONS.contains(displayFunctionName)) {
                throw new AnalyticFunctionRequiresOrderBy(new TableauErrorCode(-1768014468),
                        sourceInfo);
            }
            // Make sure that we throw an error for unknown functions.
            throw new UnknownFunction(new ServerStatusInfo(new TableauErrorCode(-1541897214), TableauErrorSource.Content,
                    TableauStatusCode.INVALID_ARGUMENT),
                    displayFunctionName);
        }

        FunctionTypeProvider retVal = new FunctionTypeProvider(minervaFunctionName, displayFunctionName, sourceInfo,
                functions, returnValue, paramProviders);
        // One refinement runs at creation, so the overloads, return type and parameters are
        // narrowed right away. hasChanged is the signature flag from that run.
        Updates update = retVal.refineFunctions(returnValue);
        boolean hasChanged = retVal.update(update);
        return new Created<>(retVal, hasChanged);
    }

    /**
     * Replaces the overload list and return type, and returns whether the return type or any
     * parameter changed.
     */
    private boolean update(Updates updates) {
        this.matchingFunctions = updates.newExpressionFunctions;
        this.returnValue = updates.newReturnValue;
        return updates.parametersWereUpdated;
    }

    @Override
    public TypeRestrictions getType()  { return returnValue; }

    @Override
    public boolean refine(TypeRestrictions typeRestrictions)
            throws ConflictingExpressionType, ConflictingParameterTypes, ConflictingReturnType {
        // A disjoint request fails at once, before any overload filtering.
        TypeRelationships typeRelationships = returnValue.relationTo(typeRestrictions);
        // We always fail if the return type is disjoint with the requested restrictions.
        if (typeRelationships == TypeRelationships.Disjoint) {
            throw new ConflictingExpressionType(new TableauErrorCode(1356051098),
                    returnValue, typeRestrictions);
        }

        Updates refinementUpdates = refineFunctions(typeRestrictions);
        boolean typeChanged  = update(refinementUpdates);

        return typeChanged;
    }

    /**
     * The shape comes from the first remaining overload only. Aggregate takes precedence over
     * table calc, and an empty list reads as scalar.
     */
    public String getShape() {
        if (this.matchingFunctions.isEmpty()) {
            return "scalar";
        }

        String retVal = "scalar";
        if (this.matchingFunctions.get(0).isAggregate) {
            retVal = "aggregate";
        }
        else if (this.matchingFunctions.get(0).isTableCalc) {
            retVal = "tablecalc";
        }

        return retVal;
    }

    /**
     * When refine is called, we can look better filter and refine the  list of possible functions.
     *
     * 1. Find which functions have matching parameters
     * 2. Of those functions, find which have a matching return type
     *  a) If no functions left because of a mismatch in parameters, throw ConflictingParameterTypes
     *  b) If no functions left because of a mismatch in return type, throw ConflictingReturnType
     * 3. Update parameters by taking union of all possible ones
     * 4. Update return type by taking union of all possible ones
     * 5. Fail updating parameters/return type if empty
     *
     * @param newRetValRestrictions   New return value restrictions to try to restrict
     */
    private Updates refineFunctions(TypeRestrictions newRetValRestrictions)
            throws ConflictingExpressionType, ConflictingParameterTypes, ConflictingReturnType {
        // Get the current actual datatypes resolved for the parameters
        ImmutableList.Builder<TypeRestrictions> builder = new ImmutableList.Builder<>();
        // Parameter types are read once, before matching. Any narrowing made later in this call is
        // seen only on the next refinement.
        for (ExpressionTypeProvider provider : this.paramProviders) {
            builder.add(provider.getType());
        }
        List<TypeRestrictions> params = builder.build();

        // Find out which functions to keep from simply looking at whether they are supertype of the parameter
        // Keep them or remove them from the list of matchingFunctions
        List<ExpressionFunction> functionsWithMatchingParameters = new ArrayList<>();
        for (ExpressionFunction currFun : matchingFunctions) {
            // Exact arity: at each position, the argument's current type must be a superset of the
            // overload's declared type.
            if (currFun.paramTypes.size() == params.size()) {
                boolean matches = true;
                for (int i = 0; matches && (i < currFun.paramTypes.size()); i++) {
                    TypeRestrictions currParam = params.get(i);
                    matches &= currParam.isSuperSetOf(currFun.paramTypes.get(i));
                }

                if (matches) functionsWithMatchingParameters.add(currFun);
            }
            else if (currFun.paramTypes.size() < params.size() && currFun.isVarArgs) {
                boolean matches = true;
                TypeRestrictions currParam;
                BasicType basicType = null;
                int i = 0;
                for (; matches && (i < currFun.paramTypes.size()); i++) {
                    currParam = params.get(i);
                    basicType = currFun.paramTypes.get(i);
                    matches &= currParam.isSuperSetOf(basicType);
                }
                for (; matches && (i < params.size()); i++) {
                    currParam = params.get(i);
                    matches &= currParam.isSuperSetOf(basicType);
                }

                if (matches) functionsWithMatchingParameters.add(currFun);
            }
        }

        // Parameter mismatches are reported before any return type check, so a call with no
        // matching arguments is always reported as a parameter conflict.
        if (functionsWithMatchingParameters.isEmpty()) {
            throw new ConflictingParameterTypes(new TableauErrorCode(1520016104),
                    sourceInfo, displayFunctionName, params);
        }

        TypeRestrictions refinedReturnValue = returnValue.refineType(newRetValRestrictions);
        // Only a newly computed empty intersection counts as a conflict; an unchanged one is left
        // alone.
        if (refinedReturnValue != returnValue && refinedReturnValue.isEmpty()) {
            // Nothing overlapped when intersecting the two sets, so throw an exception
            throw new ConflictingReturnType(new TableauErrorCode(-1653905022),
                    sourceInfo, displayFunctionName, returnValue, newRetValRestrictions);
        }

        // One union per argument, each starting empty. A position is filled only by overloads that
        // declare it.
        TypeUnion[] possibleTypes = new TypeUnion[paramProviders.size()];
        Arrays.fill(possibleTypes, TypeUnion.EMPTY_UNION);

        // Take the union of all restrictions as this is the target for all of them to refine
        // on the next iteration. Start with the empty union so we can build it up.
        TypeUnion possibleRetVals = TypeUnion.EMPTY_UNION;

        // Take only the functions that are compatible with the function system now.
        // These are the functions successfully resolved. If no functions left, we fail with
        // a conflict return type
        List<ExpressionFunction> functionsWithMatchingParametersAndReturnValue = new ArrayList<>();

        // Here we look at every function remaining and union all the possible signatures we have
        // combined so far with that of this function.
        // At the same time, we also check to make sure that the return value of this function
        // could be a candidate of the return value of the overall function

        for (ExpressionFunction currFun : functionsWithMatchingParameters) {
            // The return type is widened with its coercible types. The overload is kept if any of
            // them intersects the refined return value.
            TypeUnion typesCoercibleFromReturnType = new TypeUnion(currFun.returnType).withCoercibleTypes();

            boolean isFunctionReturnValueCompatibleWithRefinedReturnValue =
                    refinedReturnValue.containsIntersectingTypes(typesCoercibleFromReturnType);
            // The function return value must be compatible with the return value resolved up to this point
            if (isFunctionReturnValueCompatibleWithRefinedReturnValue) {
                functionsWithMatchingParametersAndReturnValue.add(currFun);

                for (int i = 0; !currFun.paramTypes.isEmpty() && i < possibleTypes.length; i++) {
                    possibleTypes[i] = possibleTypes[i].union(
                            currFun.paramTypes.get(Math.min(i, currFun.paramTypes.size() - 1)));
                }
                possibleRetVals  = possibleRetVals.union(typesCoercibleFromReturnType);
            }
        }

        // If there are no functions left here then we fail with a Conflict Return Type
        if (functionsWithMatchingParametersAndReturnValue.isEmpty()) {
            throw new ConflictingReturnType(new TableauErrorCode(836151199),
                    sourceInfo, displayFunctionName, returnValue, newRetValRestrictions);
        }

        // Create a new set of restrictions by restricting the refined return value
        // on the union of types collected in possibleRetVals.
        TypeRestrictions newlyCalculatedReturnValue =
                refinedReturnValue.refineType(new TypeRestriction(possibleRetVals, sourceInfo));

        // And finally we refine the parameters on the union of their possible types.
        // We add this info to the return value for later processing.
        boolean signatureUpdated = !newlyCalculatedReturnValue.isSameType(refinedReturnValue);
        for (int i = 0; i < possibleTypes.length; i++) {
            // Each parameter is refined to the union of the types declared at its position by the
            // surviving overloads.
            signatureUpdated |= paramProviders.get(i).refine(
                    new TypeRestrictions(new TypeRestriction(possibleTypes[i], sourceInfo)));
        }

        return new Updates(signatureUpdated, functionsWithMatchingParametersAndReturnValue, newlyCalculatedReturnValue);
    }

    /**
     * The goal of this class is to return a message from the refineFunctions.
     * This message is used by the create() and refine() functions.
     * Here we have the shape of the updates that are necessary to be executed.
     *
     * Note that in this type provider, there is a single low-level function
     * that just refines the functions and returns the updates necessary, and various
     * callers that will invoke that function and use the updates to update the types
     * and whether or not there was a conflict properly.
     */
    static final class Updates {
        final boolean parametersWereUpdated;
        final TypeRestrictions newReturnValue;
        final List<ExpressionFunction> newExpressionFunctions;

        public Updates(boolean parametersWereUpdated,
                       List<ExpressionFunction> newExpressionFunctions,
                       TypeRestrictions newReturnValue) {
            this.parametersWereUpdated = parametersWereUpdated;
            this.newExpressionFunctions = newExpressionFunctions;
            this.newReturnValue = newReturnValue;
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Equality and hash code are reflection-based and cover the mutable overload list and
        // return type, so both change as refinement narrows them.
        return EqualsBuilder.reflectionEquals(this, obj);
    }

    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this);
    }
}
