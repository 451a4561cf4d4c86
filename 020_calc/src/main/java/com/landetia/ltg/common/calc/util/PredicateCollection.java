package com.landetia.ltg.common.calc.util;

import java.util.List;
import java.util.function.Predicate;

import org.immutables.value.Value;

/**
* Evaluates a list of predicates, returning true iff all predicates evaluate to true
* There is an advantage to using this in the case of predicate calls which have
* costly setup and/or calculations
*
*
* @param <T>    the type of input that the predicate tests
*/
@Value.Immutable
public interface PredicateCollection<T> extends Predicate<T> {
    List<Predicate<T>> getPredicateList();

    /**
     * Stops at the first false predicate in list order, so later costly predicates are skipped. An
     * empty list yields true.
     */
    @Override
    default boolean test(T t) {
        for (final Predicate<T> predicate : getPredicateList()) {
            if (!predicate.test(t)) {
                return false;
            }
        }
        return true;
    }
}
