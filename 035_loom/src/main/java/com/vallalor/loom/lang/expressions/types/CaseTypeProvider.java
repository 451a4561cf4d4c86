/*
 * Infers the type of a CASE expression by narrowing restrictions until they stop changing. Each
 * pass first narrows the return type to what the enclosing expression expects. It then narrows the
 * case value and the WHEN values toward each other, and finally narrows the return type against
 * every body. create starts the return type at ANY and calls refine until it reports no change.
 * Every empty intersection raises ConflictingExpressionType.
 */
package com.vallalor.loom.lang.expressions.types;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.lang.api.ExpressionTypeProvider;
import com.vallalor.loom.lang.api.TypeRelationships;
import com.vallalor.loom.lang.api.exceptions.frontend.ConflictingExpressionType;
import com.vallalor.loom.lang.api.exceptions.frontend.ConflictingParameterTypes;
import com.vallalor.loom.lang.api.exceptions.frontend.ConflictingReturnType;
import com.vallalor.loom.lang.api.types.TypeRestrictions;
import com.elverel.server.status.reporting.TableauErrorCode;

import java.util.List;

import javax.annotation.Nonnull;

public class CaseTypeProvider implements ExpressionTypeProvider {

    /**
     * Holds the current return type, which only ever gets narrower. It is ANY when built through
     * create, and getType returns it.
     */
    @JsonProperty("lastReturnType") private TypeRestrictions lastReturnType;
    @JsonProperty("caseType") private ExpressionTypeProvider caseType;
    @JsonProperty("whenTypes") private List<ExpressionTypeProvider> whenTypes;
    @JsonProperty("bodyTypes") private List<ExpressionTypeProvider> bodyTypes;

    public static ExpressionTypeProvider.Created<CaseTypeProvider> create(ExpressionTypeProvider caseType,
                                                                                        List<ExpressionTypeProvider> whenTypes, List<ExpressionTypeProvider> bodyTypes)
            throws ConflictingExpressionType, ConflictingParameterTypes, ConflictingReturnType {
        CaseTypeProvider retVal = new CaseTypeProvider(TypeRestrictions.ANY, caseType, whenTypes, bodyTypes);
        // The loop passes the provider's own current return type back in and repeats while refine
        // reports a change. anyChanges records whether any pass changed anything, so refine
        // results of true then false give anyChanges true.
        boolean refine = true; // just do at least one refine iteration
        boolean anyChanges = false;
        while (refine) {
            refine = retVal.refine(retVal.lastReturnType);
            anyChanges |= refine;
        }
        return new Created<>(retVal, anyChanges);
    }

    @JsonCreator
    private CaseTypeProvider(@JsonProperty("lastReturnType") TypeRestrictions lastReturnType,
                             @JsonProperty("caseType") ExpressionTypeProvider caseType,
                             @JsonProperty("whenTypes") List<ExpressionTypeProvider> whenTypes,
                             @JsonProperty("bodyTypes") List<ExpressionTypeProvider> bodyTypes) {
        this.lastReturnType = lastReturnType;
        this.caseType = caseType;
        this.whenTypes = whenTypes;
        this.bodyTypes = bodyTypes;
    }

    @Override
    public @Nonnull
    TypeRestrictions getType() {
        return lastReturnType;
    }

    @Override
    public boolean refine(TypeRestrictions typeRestrictions)
            throws ConflictingExpressionType, ConflictingParameterTypes, ConflictingReturnType {
        boolean somethingChanged = false;

        // narrow the return type by the type the enclosing expression expects
        if (!typeRestrictions.isSuperSetOf(lastReturnType)) {
            TypeRestrictions newLastReturnType = lastReturnType.refineType(typeRestrictions);
            if (newLastReturnType.isEmpty()) {
                throw new ConflictingExpressionType(new TableauErrorCode(-1211773549),
                        lastReturnType, typeRestrictions);
            }
            lastReturnType = newLastReturnType;
            somethingChanged = true;
        }

        TypeRestrictions caseRestrictions = caseType.getType();

        boolean caseChanged;
        do {
            caseChanged = false;

            // create bwd relation between whens and the case value
            TypeRestrictions whenTypeRestrictions = TypeRestrictions.ANY;
            for (ExpressionTypeProvider provider : whenTypes) {
                if (provider.refine(caseRestrictions)) {
                    caseChanged = true;
                }

                TypeRestrictions providerType = provider.getType();
                TypeRestrictions newWhenTypeRestrictions = whenTypeRestrictions.refineType(providerType);
                // The exception is thrown only when refineType returned a new object and that
                // object is empty. If the same instance comes back, the restriction is kept as it
                // is.
                if (newWhenTypeRestrictions != whenTypeRestrictions && newWhenTypeRestrictions.isEmpty()) {
                    throw new ConflictingExpressionType(
                            new TableauErrorCode(-1974449632),
                            whenTypeRestrictions,
                            providerType);
                }

                whenTypeRestrictions = newWhenTypeRestrictions;
            }

            // If some of the 'when's clauses don't intersect with the case type, we gave an error
            assert !caseRestrictions.relationTo(whenTypeRestrictions)
                    .equals(TypeRelationships.Disjoint);

            // When the case value is wider than the shared WHEN type, the case value is narrowed
            // to that type. A resulting change sets caseChanged, so the outer loop runs again and
            // re-refines the WHENs against the narrower case value. Only inside this branch does
            // caseChanged feed into the method's result.
            if (caseRestrictions.isSuperSetOf(whenTypeRestrictions)) {
                // if case is a superset of when, make it more particular
                if (caseType.refine(whenTypeRestrictions)) {
                    caseChanged = true;
                }

                caseRestrictions = caseType.getType();
                assert (whenTypeRestrictions.isSuperSetOf(caseRestrictions));
                somethingChanged |= caseChanged;
            }
        } while(caseChanged);

        // narrow the return type by every body type until nothing changes
        boolean retValChanged;
        // Each body is first refined by the current return type, and then the return type is
        // intersected with that body's type. The loop repeats only while some body provider
        // reports a change. A narrower return type by itself does not cause another pass.
        do {
            retValChanged = false;
            for (ExpressionTypeProvider provider : bodyTypes) {
                if (provider.refine(lastReturnType)) {
                    retValChanged = true;
                }

                TypeRestrictions providerType = provider.getType();
                TypeRestrictions newLastReturnType = lastReturnType.refineType(providerType);
                if (newLastReturnType != lastReturnType && newLastReturnType.isEmpty()) {
                    throw new ConflictingExpressionType(new TableauErrorCode(-1211773549),
                            lastReturnType, providerType);
                }

                lastReturnType = newLastReturnType;
            }

            somethingChanged |= retValChanged;
        } while(retValChanged);

        // True when the expected type, a narrowed case value or any body refinement changed something.
        return somethingChanged;
    }
}
