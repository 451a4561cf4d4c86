/*
 * Describes one tuple member by type, sort direction and collation, and is used to pick member
 * comparators. Equality and hashing cover all three fields, with a null collation equal only to
 * another null.
 */
package com.vallalor.loom.lang.api.model.tuples;

import com.vallalor.loom.lang.api.types.BasicType;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * class to hold information about a tuple member.
 */
public class TupleMemberDef {
    @Nonnull
    public final BasicType type;
    public final boolean ascending;
    /**
     * The comparators read it only for Str and Localstr members.
     */
    @Nullable
    public final String collation;

    public TupleMemberDef(BasicType type, boolean ascending, String collation) {
        this.type = type;
        this.ascending = ascending;
        this.collation = collation;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        TupleMemberDef that = (TupleMemberDef) obj;
        return ascending == that.ascending && type == that.type && Objects.equals(collation, that.collation);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, ascending, collation);
    }
}
