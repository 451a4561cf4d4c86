package com.vallalor.threadutils;

import java.util.function.Function;

/**
 * Runnable wrapping interface.
 */
public interface IRunnableDecorator extends Function<Runnable, Runnable> {
}
