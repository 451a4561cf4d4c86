package com.vallalor.loom.lang.operations;

import java.util.Set;

/**
 * Generates the field dependencies (fields used/required).
 */
public interface FieldDependencyGenerator<T> {
    /**
     * Returns the names of the fields obj depends on; each name appears once.
     */
    Set<String> getFieldDependencies(T obj);
}
