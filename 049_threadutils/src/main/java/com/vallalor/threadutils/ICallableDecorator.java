/*
 * Declares a hook that maps a Callable to another Callable with the same result type.
 */
package com.vallalor.threadutils;

import java.util.concurrent.Callable;

/**
 * Callable wrapping interface.
 */
public interface ICallableDecorator {
    public <T> Callable<T> wrapCallable(Callable<T> run);
}
