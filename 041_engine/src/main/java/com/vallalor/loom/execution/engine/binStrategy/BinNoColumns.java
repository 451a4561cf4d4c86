package com.vallalor.loom.execution.engine.binStrategy;

/**
 * This class implies that binning should not be applied to any field.
 */
public class BinNoColumns extends BinSelector {

    /**
     * Shared instance; the class has no state, so one object serves every caller.
     */
    @SuppressWarnings("hiding")
    public static final BinNoColumns INSTANCE = new BinNoColumns();
}
