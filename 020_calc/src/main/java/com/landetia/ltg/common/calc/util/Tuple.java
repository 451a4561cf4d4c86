/*
 * Immutable generic pair whose instances are built by of through the generated ImmutableTuple
 * builder.
 */
package com.landetia.ltg.common.calc.util;

import org.immutables.value.Value;

@Value.Immutable
public interface Tuple<A,B> {
    static <A,B> Tuple<A,B> of(A a, B b) {
        return ImmutableTuple.<A,B>builder()
                .a(a)
                .b(b)
                .build();
    }

    A getA();
    B getB();
}
