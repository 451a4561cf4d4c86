/*
 * Infers the types of a CASE expression by repeatedly narrowing three groups of child type
 * providers: the tested value, the WHEN values and the branch bodies. Its own return type starts
 * as ANY and only narrows. refine pushes restrictions into the children, intersects their types,
 * and throws ConflictingExpressionType when an intersection becomes empty. create runs refine to a
 * fixed point before handing the provider out, and an enclosing expression can later call refine
 * with the type it expects.
 */
package com.vallalor.expressions.lang.expressions.types;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.expressions.lang.expressions.api.ExpressionTypeProvider;
import com.vallalor.expressions.lang.expressions.api.exceptions.ConflictingExpressionType;
import com.vallalor.expressions.lang.expressions.api.exceptions.ConflictingParameterTypes;
import com.vallalor.expressions.lang.expressions.api.exceptions.ConflictingReturnType;
import com.vallalor.expressions.lang.expressions.api.types.TypeRelationships;
import com.vallalor.expressions.lang.expressions.api.types.TypeRestrictions;

import java.util.List;

public class CaseTypeProvider implements ExpressionTypeProvider {

    /**
     * Current return type of the whole CASE. create also reads it as the restriction for its own
     * refine passes.
     */
    private TypeRestrictions lastReturnType = TypeRestrictions.ANY;

    @JsonProperty("caseType")
    private ExpressionTypeProvider caseType;

    @JsonProperty("whenTypes")
    private List<ExpressionTypeProvider> whenTypes;

    @JsonProperty("bodyTypes")
    private List<ExpressionTypeProvider> bodyTypes;

    /**
     * Keeps calling refine until a pass reports no change. The Created flag is true when at least
     * one pass changed something.
     */
    public static ExpressionTypeProvider.Created<CaseTypeProvider> create(ExpressionTypeProvider caseType,
            List<ExpressionTypeProvider> whenTypes,
            List<ExpressionTypeProvider> bodyTypes) throws ConflictingExpressionType, ConflictingParameterTypes, ConflictingReturnType {
        CaseTypeProvider retVal = new CaseTypeProvider(caseType, whenTypes, bodyTypes);
        boolean refine = true;
        boolean anyChanges = false;
        while (refine) {
            refine = retVal.refine(retVal.lastReturnType);
            anyChanges |= refine;
        }
        return new ExpressionTypeProvider.Created<>(retVal, anyChanges);
    }

    @JsonCreator
    private CaseTypeProvider(@JsonProperty("caseType")ExpressionTypeProvider caseType,
            @JsonProperty("whenTypes") List<ExpressionTypeProvider> whenTypes,
            @JsonProperty("bodyTypes") List<ExpressionTypeProvider> bodyTypes) {
        this.caseType = caseType;
        this.whenTypes = whenTypes;
        this.bodyTypes = bodyTypes;
    }

    @Override
    public TypeRestrictions getType() {
        return lastReturnType;
    }

    @Override
    public boolean refine(TypeRestrictions typeRestrictions) throws ConflictingExpressionType, ConflictingParameterTypes, ConflictingReturnType {
        boolean somethingChanged = false;
        TypeRestrictions caseRestrictions = caseType.getType();
        boolean caseChanged;
        // Loops because narrowing the tested value can narrow the WHEN values again, and the
        // reverse, until neither side moves.
        do {
            caseChanged = false;
            // first pass to validate the type of the when statements,
            // second pass to determine if casing needs to be updated
            TypeRestrictions whenTypeRestrictions = TypeRestrictions.ANY;
            for (ExpressionTypeProvider provider : whenTypes) {
                // Each WHEN value is narrowed to the tested value's type, then its type is
                // intersected into the running WHEN type.
                if (provider.refine(caseRestrictions)) {
                    caseChanged = true;
                }
                TypeRestrictions providerType = provider.getType();
                TypeRestrictions newWhenTypeRestrictions = whenTypeRestrictions.refineType(providerType);
                // Throws only when the intersection produced a new restriction that is empty. An
                // unchanged result is kept even if it is empty.
                if (newWhenTypeRestrictions != whenTypeRestrictions && newWhenTypeRestrictions.isEmpty()) {
                    throw new ConflictingExpressionType(whenTypeRestrictions, providerType);
                }
                whenTypeRestrictions = newWhenTypeRestrictions;
            }
            // The tested value and the WHEN values are expected to overlap. This is checked only
            // when assertions are enabled.
            assert !caseRestrictions.relationTo(whenTypeRestrictions).equals(TypeRelationships.Disjoint);
            // The tested value is narrowed to the WHEN type only when its type covers the whole
            // WHEN type. caseRestrictions is then reread, so the next pass pushes the narrower
            // type into the WHEN values.
            if (caseRestrictions.isSuperSetOf(whenTypeRestrictions)) {
                if (caseType.refine(whenTypeRestrictions)) {
                    caseChanged = true;
                }
                caseRestrictions = caseType.getType();
                assert whenTypeRestrictions.isSuperSetOf(caseRestrictions);
                somethingChanged |= caseChanged;
            }
        } while (caseChanged);

        // The return type is narrowed by the type the enclosing expression expects.
        if (!typeRestrictions.isSuperSetOf(lastReturnType)) {
            TypeRestrictions restrictedReturnType = lastReturnType.refineType(typeRestrictions);
            if (restrictedReturnType.isEmpty()) {
                throw new ConflictingExpressionType(lastReturnType, typeRestrictions);
            }
            lastReturnType = restrictedReturnType;
            somethingChanged = true;
        }

        boolean retValChanged;
        // Each body is narrowed to the current return type, and its type is intersected back in. A
        // later body can narrow the type that earlier bodies saw, so the loop repeats while any
        // body reports a change.
        do {
            retValChanged = false;
            for (ExpressionTypeProvider provider : bodyTypes) {
                if (provider.refine(lastReturnType)) {
                    retValChanged = true;
                }
                TypeRestrictions providerType = provider.getType();
                TypeRestrictions newLastReturnType = lastReturnType.refineType(providerType);
                if (newLastReturnType != lastReturnType && newLastReturnType.isEmpty()) {
                    throw new ConflictingExpressionType(lastReturnType, providerType);
                }
                lastReturnType = newLastReturnType;
            }
            somethingChanged |= retValChanged;
        } while (retValChanged);
        return somethingChanged;
    }
}
