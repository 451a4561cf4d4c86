package com.vallalor.loom.lang.api;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.ObjectIdGenerators;
import com.vallalor.loom.lang.api.exceptions.frontend.ConflictingExpressionType;
import com.vallalor.loom.lang.api.exceptions.frontend.ConflictingParameterTypes;
import com.vallalor.loom.lang.api.exceptions.frontend.ConflictingReturnType;
import com.vallalor.loom.lang.api.types.TypeRestrictions;

import javax.annotation.Nonnull;

/**
 * Identity info writes a provider held by several expressions once, and reading it back yields one
 * shared instance again.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.MINIMAL_CLASS, include = JsonTypeInfo.As.PROPERTY, property = "typeProviderType")
@JsonIdentityInfo(generator = ObjectIdGenerators.IntSequenceGenerator.class, property = "@id")
public interface ExpressionTypeProvider {
    @Nonnull
    static TypeRestrictions toTypeRestrictions(ExpressionTypeProvider provider) {
        return provider.getType();
    }

    /**
     * Returns the {@link TypeRestrictions} associated with the {@link ExpressionTypeProvider}. The {@link TypeRestrictions}
     * returned by subsequent calls to a given {@link ExpressionTypeProvider} instance may be narrowed to conform to
     * upstream restrictions (i.e. its return type is computed dynamically at call time).
     *
     * @return The resolved {@link TypeRestrictions} for this expression.
     */
    TypeRestrictions getType();

    /**
     * MUST be idempotent: a second call to this method with the same {@link TypeRestrictions}
     * argument should not have any additional effect.
     *
     * @return true if this call had side effects.
     * false if this expression was already refined (such that subsequent calls may be skipped - as an optimization).
     */
    boolean refine(TypeRestrictions typeRestrictions)
            throws ConflictingExpressionType, ConflictingParameterTypes, ConflictingReturnType;

    /**
     * Holds a provider together with a flag from a refine call; both fields are final and set only
     * in the constructor.
     */
    class Created<T extends ExpressionTypeProvider> {
        public final T typeProvider;
        public final boolean refineHadSideEffects;

        public Created(T typeProvider, boolean refineHadSideEffects) {
            this.typeProvider = typeProvider;
            this.refineHadSideEffects = refineHadSideEffects;
        }
    }
}
