/*
 * Flash-level filters built from per-Ld predicates: each constant except ALL accepts a flash when
 * at least one of its Lds matches, and ALL accepts every flash. A constant can be used directly as
 * a Predicate or through getPredicate.
 */
package com.landetia.ltg.common.dto.ldflash;

import com.landetia.ltg.common.dto.ld.LdPredicates;

import java.util.function.Predicate;

public enum LdFlashPredicates implements Predicate<LdFlash> {
    ALL(ldFlash -> true),
    IS_GROUND(ldFlash -> ldFlash.getLds().stream().anyMatch(LdPredicates.IS_GROUND)),
    IS_GROUND_POSITIVE(ldFlash -> ldFlash.getLds().stream().anyMatch(LdPredicates.IS_GROUND.and(LdPredicates.IS_POSITIVE))),
    /**
     * Negative means any ground Ld that fails IS_POSITIVE.
     */
    IS_GROUND_NEGATIVE(ldFlash -> ldFlash.getLds().stream().anyMatch(LdPredicates.IS_GROUND.and(Predicate.not(LdPredicates.IS_POSITIVE))));

    private final Predicate<LdFlash> predicate;

    LdFlashPredicates(Predicate<LdFlash> predicate) {
        this.predicate = predicate;
    }

    public Predicate<LdFlash> getPredicate() {
        return this.predicate;
    }

    @Override
    public boolean test(LdFlash ldFlash) {
        return predicate.test(ldFlash);
    }
}
