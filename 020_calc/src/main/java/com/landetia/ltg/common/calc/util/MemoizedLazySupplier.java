/*
 * Runs the wrapped supplier under the instance lock on the first get and caches its result; if the
 * supplier throws, nothing is cached and the next get runs it again.
 */
package com.landetia.ltg.common.calc.util;

import java.util.function.Supplier;

/**
 * Calls the wrapped supplier once, on the first get, and returns that value afterwards.
 */
public final class MemoizedLazySupplier<T> implements Supplier<T> {

    private final Supplier<T> supplier;

    private volatile boolean done;

    private T value;

    private MemoizedLazySupplier(Supplier<T> supplier) {
        this.supplier = supplier;
    }

    public static <T> MemoizedLazySupplier<T> of(Supplier<T> supplier) {
        return new MemoizedLazySupplier<>(supplier);
    }

    @Override
    public T get() {
        if (!done) {
            synchronized (this) {
                if (!done) {
                    value = supplier.get();
                    // Writing the volatile flag after the value publishes that value to any thread
                    // that later reads the flag as true.
                    done = true;
                }
            }
        }
        return value;
    }
}
