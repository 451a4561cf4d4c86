/*
 * Declares how an expression node reports and narrows its type. getType returns the current
 * TypeRestrictions, and refine narrows them, throwing one of three conflict exceptions when the
 * narrowing cannot hold. Created pairs a provider with a flag saying whether its refinement had
 * side effects.
 */
package com.vallalor.expressions.lang.expressions.api;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.ObjectIdGenerators;
import com.vallalor.expressions.lang.expressions.api.exceptions.ConflictingExpressionType;
import com.vallalor.expressions.lang.expressions.api.exceptions.ConflictingParameterTypes;
import com.vallalor.expressions.lang.expressions.api.exceptions.ConflictingReturnType;
import com.vallalor.expressions.lang.expressions.api.types.TypeRestrictions;

import jakarta.annotation.Nonnull;

@JsonTypeInfo(use = JsonTypeInfo.Id.MINIMAL_CLASS, include = JsonTypeInfo.As.PROPERTY, property = "typeProviderType")
@JsonIdentityInfo(generator = ObjectIdGenerators.IntSequenceGenerator.class, property = "@id")
public interface ExpressionTypeProvider {

    /**
     * A static adapter that fits a method reference for mapping providers to their restrictions; a
     * null provider throws NullPointerException.
     */
    public static @Nonnull
    TypeRestrictions toTypeRestrictions(ExpressionTypeProvider provider) {
        return provider.getType();
    }

    /**
     * Get the type for this Expression
     */
    TypeRestrictions getType();

    boolean refine(TypeRestrictions refinement)
            throws ConflictingExpressionType, ConflictingParameterTypes, ConflictingReturnType;

    public static class Created<T extends ExpressionTypeProvider> {
        public final T typeProvider;
        public final boolean refineHadSideEffects;

        public Created(final T typeProvider, final boolean refineHadSideEffects) {
            this.typeProvider = typeProvider;
            this.refineHadSideEffects = refineHadSideEffects;
        }
    }
}
