package com.vallalor.loom.lang.operations;

import java.util.Map;

/**
 * Supplies the filter expression text for node info of type T, and the attributes to serialize
 * alongside it.
 */
public interface FilterExpressionGenerator<T> {
    /**
     * Returns the Filter expression
     *
     * @param nodeInfo Node object that has information on how to apply the filter
     * @return String representing the Filter operation
     */
    String getExpression(T nodeInfo);

    /**
     * Returns the various attributes to serialize when writing the expression.
     *
     * @param internalStructure Node object that has information on how to apply the filter
     * @return Map of attributes to serialize
     */
    Map<String, String> getGeneratedExpressionAttributes(T internalStructure);
}
