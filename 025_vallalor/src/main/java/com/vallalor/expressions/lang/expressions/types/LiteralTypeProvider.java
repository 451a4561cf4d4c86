/*
 * Gives a literal a fixed type that refinement can check but never narrow.
 */
package com.vallalor.expressions.lang.expressions.types;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.expressions.lang.expressions.api.ExpressionTypeProvider;
import com.vallalor.expressions.lang.expressions.api.exceptions.ConflictingExpressionType;
import com.vallalor.expressions.lang.expressions.api.types.TypeRelationships;
import com.vallalor.expressions.lang.expressions.api.types.TypeRestrictions;

public class LiteralTypeProvider implements ExpressionTypeProvider {
    /**
     * Shared instances for literals of the common types. refine never writes type, so sharing them
     * leaves each instance's type unchanged.
     */
    public static final LiteralTypeProvider BOOLEAN = new LiteralTypeProvider(TypeRestrictions.BOOLEAN);
    public static final LiteralTypeProvider STRING = new LiteralTypeProvider(TypeRestrictions.STRING);
    public static final LiteralTypeProvider INT = new LiteralTypeProvider(TypeRestrictions.INT);
    public static final LiteralTypeProvider DATE = new LiteralTypeProvider(TypeRestrictions.DATE);
    public static final LiteralTypeProvider DATETIME = new LiteralTypeProvider(TypeRestrictions.DATETIME);

    @JsonProperty("type")
    private TypeRestrictions type;

    @JsonCreator
    public LiteralTypeProvider(
        @JsonProperty("type")
        TypeRestrictions type
    )
    {
        this.type = type;
    }

    @Override
    public TypeRestrictions getType() {
        return type;
    }

    /**
     * Throws when the requested restriction and the literal's type are disjoint. Any overlap is
     * accepted without narrowing, so the method always returns false. A loop that repeats while
     * its children report changes is therefore never kept going by a literal.
     */
    @Override
    public boolean refine(TypeRestrictions typeRestrictions) throws ConflictingExpressionType {
        if (typeRestrictions.relationTo(this.type).equals(TypeRelationships.Disjoint)) {
            throw new ConflictingExpressionType(type, typeRestrictions);
        }
        return false;
    }
}
