package com.vallalor.loom.execution.engine.binStrategy;

/**
 * This class implies that binning should be applied to all columns.
 *
 */
public class BinAllColumns extends BinSelector {

    /**
     * Shared instance; the class has no state, so one object serves every caller.
     */
    @SuppressWarnings("hiding")
    public static final BinAllColumns INSTANCE = new BinAllColumns();
}
