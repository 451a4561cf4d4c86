/*
 * Acts as a type provider that starts at ANY and narrows itself on each refine call without ever
 * reporting a change.
 */
package com.vallalor.loom.lang.expressions.types;

import com.vallalor.loom.lang.api.ExpressionTypeProvider;
import com.vallalor.loom.lang.api.exceptions.frontend.ConflictingExpressionType;
import com.vallalor.loom.lang.api.types.TypeRestrictions;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

public class NoOpTypeProvider implements ExpressionTypeProvider {

    private TypeRestrictions noopType = TypeRestrictions.ANY;

    @Override
    public @Nonnull TypeRestrictions getType() { return noopType; }

    @Override
    public boolean refine(TypeRestrictions typeRestrictions)
            throws ConflictingExpressionType {
        TypeRestrictions newNoopType = noopType.refineType(typeRestrictions);
        // The exception is thrown only when refineType produced a new, empty restriction.
        if (newNoopType != noopType && newNoopType.isEmpty()) {
            throw new ConflictingExpressionType(new TableauErrorCode(-1586865635),
                    noopType, typeRestrictions);
        }
        noopType = newNoopType;
        // Returns false even after narrowing, so refinement loops in callers are not repeated
        // because of this provider.
        return false;
    }
}
