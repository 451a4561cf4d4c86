package com.vallalor.expressions.lang.expressions.types;

import com.vallalor.expressions.lang.expressions.api.ExpressionTypeProvider;
import com.vallalor.expressions.lang.expressions.api.exceptions.ConflictingExpressionType;
import com.vallalor.expressions.lang.expressions.api.types.TypeRestrictions;

/**
 * Represents a subexpression that has no type restrictions of its own; its type starts as ANY
 * and is only narrowed by refinement.
 */
public class NoOpTypeProvider implements ExpressionTypeProvider {
    // starts as ANY
    private TypeRestrictions noopType = TypeRestrictions.ANY;
    @Override
    public TypeRestrictions getType() {
        return noopType;
    }

    /**
     * Narrows noopType but always reports false, so this narrowing never triggers another pass of
     * a caller's loop. Only a newly narrowed empty result throws.
     */
    @Override
    public boolean refine(TypeRestrictions typeRestrictions) throws ConflictingExpressionType {
        TypeRestrictions newNoopType = noopType.refineType(typeRestrictions);
        if (newNoopType != noopType && newNoopType.isEmpty()) {
            throw new ConflictingExpressionType(noopType, typeRestrictions);
        }
        noopType = newNoopType;
        return false;
    }
}
