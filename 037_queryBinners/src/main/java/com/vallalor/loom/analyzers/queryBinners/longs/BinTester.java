package com.vallalor.loom.analyzers.queryBinners.longs;

/**
 * Tells whether a value belongs to a bin that the boundary {@code binVal} closes.
 */
@FunctionalInterface
public interface BinTester {
    boolean test(long val, long binVal);
}
