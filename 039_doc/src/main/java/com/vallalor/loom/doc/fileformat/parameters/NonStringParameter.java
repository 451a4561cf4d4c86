package com.vallalor.loom.doc.fileformat.parameters;

import java.util.Objects;

/**
 * This class stores a parameter whose value is of type T.  The value is either provided upfront as a native
 * value on the constructor, or the parameter is evaluated to a String and then converted to T.
 */
public abstract class NonStringParameter<T> extends Parameter<T> {
    final T nativeVal;
    final Class<T> type;

    protected abstract T convert(Object obj);

    public NonStringParameter(T val, Class<T> type) {
        // No raw text is stored, so getValue always returns the native value.
        super(null);
        nativeVal = val;
        this.type = type;
    }

    public NonStringParameter(String parameter, Class<T> type) {
        super(parameter);
        // With a null native value, getValue falls through to evaluating the raw text.
        this.nativeVal = null;
        this.type = type;
    }

    public final T getNativeVal() {
        return nativeVal;
    }

    @Override
    public final T getValue(ParameterScope parameterScope) {
        return getValue(parameterScope, true);
    }

    @Override
    public final T getValue(ParameterScope parameterScope, boolean escape) {
        // A non-null native value wins, and the parameter scope is never consulted.
        if (nativeVal != null)
            return nativeVal;
        String retVal = evaluate(parameterScope, escape);
        if (retVal == null)
            return null;
        else
            return convert(retVal);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof NonStringParameter)) return false;
        // Equality also needs the base-class state to match, then native value and type.
        if (!super.equals(obj)) return false;
        NonStringParameter<?> that = (NonStringParameter<?>) obj;
        return Objects.equals(nativeVal, that.nativeVal) && Objects.equals(type, that.type);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), nativeVal, type);
    }
}
