/*
 * Immutable name and type pair. Equality and the hash code both use only these two fields, so
 * equal columns hash alike and the class can serve as a map key or set element.
 */
package com.vallalor.loom.runtime.internalRunner;

import com.vallalor.loom.plugin.schema.ColumnType;

import java.util.Objects;

/**
 * A named, typed column of an internal runner data set. Columns are equal when name and type are.
 */
public final class InternalColumn {
    private final String name;
    private final ColumnType type;

    public InternalColumn(final String name, final ColumnType type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public ColumnType getType() {
        return type;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof InternalColumn)) {
            return false;
        }
        final InternalColumn that = (InternalColumn) o;
        // A null name is allowed; two columns with null names and the same type are equal.
        return Objects.equals(name, that.name) && type == that.type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, type);
    }

    @Override
    public String toString() {
        // Prints the name, then the type's own string form; a null name or type prints as null.
        return name + ":" + type;
    }
}
