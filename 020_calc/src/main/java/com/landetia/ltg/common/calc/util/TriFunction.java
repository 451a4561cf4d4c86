package com.landetia.ltg.common.calc.util;

/**
 * Functional interface for 3-input lambdas with general input types
 * and producing a general output type.
 *
 * @param <T>  type of the first argument
 * @param <U>  type of the second argument
 * @param <S>  type of the third argument
 * @param <R> type of the returned value
 */
@FunctionalInterface
public interface TriFunction<T, U, S, R> {

    /**
     * Like BiFunction with a third argument, but without composition methods such as andThen.
     */
    R apply(final T t, final U u, final S s);
}
