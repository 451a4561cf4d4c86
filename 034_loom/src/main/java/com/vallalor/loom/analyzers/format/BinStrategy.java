package com.vallalor.loom.analyzers.format;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * How a column is binned. Each kind of strategy is a class; the analyzer registry finds the
 * creator of a strategy's analyzer by that class.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.MINIMAL_CLASS, include = JsonTypeInfo.As.PROPERTY, property = "binStrategyType")
public abstract class BinStrategy {
    /** The most bins a result holds. */
    public abstract int getMaxBins();
}
