/*
 * Wraps one field value of any of five types so it can key a map of value counts. Equality and
 * hashing delegate to the wrapped object, so a Value of null equals any other Value of null.
 */
package com.vallalor.loom.augmenteddataprep.api.inputs.types;

import java.time.ZonedDateTime;
import java.util.Objects;

/** One value of a field (null for the null value). Equal when the wrapped values are equal. */
public class Value {
    private final Object value;

    public Value(Long value) {
        this.value = value;
    }

    public Value(String value) {
        this.value = value;
    }

    public Value(Double value) {
        this.value = value;
    }

    public Value(Boolean value) {
        this.value = value;
    }

    public Value(ZonedDateTime value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        // A Long and a Double of the same number are not equal here, because the wrapped objects'
        // own equals decides.
        return o instanceof Value && Objects.equals(value, ((Value) o).value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
