/*
 * Gives literals a fixed type that refine never narrows. refine only checks that the requested
 * restriction overlaps that type. Ready-made instances cover the six basic literal types.
 */
package com.vallalor.loom.lang.expressions.types;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.lang.api.ExpressionTypeProvider;
import com.vallalor.loom.lang.api.TypeRelationships;
import com.vallalor.loom.lang.api.exceptions.frontend.ConflictingExpressionType;
import com.vallalor.loom.lang.api.types.TypeRestrictions;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

public class LiteralTypeProvider implements ExpressionTypeProvider {

    /**
     * These instances can be shared between literals because refine never changes the type field.
     */
    public static final LiteralTypeProvider BOOLEAN = new LiteralTypeProvider(TypeRestrictions.BOOLEAN);
    public static final LiteralTypeProvider STRING = new LiteralTypeProvider(TypeRestrictions.STRING);
    public static final LiteralTypeProvider INT = new LiteralTypeProvider(TypeRestrictions.INT);
    public static final LiteralTypeProvider REAL = new LiteralTypeProvider(TypeRestrictions.REAL);
    public static final LiteralTypeProvider DATE = new LiteralTypeProvider(TypeRestrictions.DATE);
    public static final LiteralTypeProvider DATETIME = new LiteralTypeProvider(TypeRestrictions.DATETIME);

    @JsonProperty("type") private TypeRestrictions type;

    @JsonCreator
    public LiteralTypeProvider(@JsonProperty("type") TypeRestrictions type) {
        this.type = type;
    }

    @Override
    public @Nonnull TypeRestrictions getType()  {
        return type;
    }

    @Override
    public boolean refine(TypeRestrictions typeRestrictions)
            throws ConflictingExpressionType {
        // Only a fully disjoint restriction is rejected. Any overlap is accepted, even a partial
        // one. For example, an INT literal refined with ANY passes, and its type stays INT.
        if (typeRestrictions.relationTo(type).equals(TypeRelationships.Disjoint)) {
            throw new ConflictingExpressionType(new TableauErrorCode(-1008350477),
                    type, typeRestrictions);
        }
        // Always returns false because the type never changes, so callers' refinement loops never
        // rerun because of a literal.
        return false;
    }
}
