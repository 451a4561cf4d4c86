/*
 * Named Ld filters over a flash: each constant turns an Ld predicate into a function that returns
 * the matching Lds in flash order. The helper methods build on that list to give a count, a
 * presence test, the first match, a number taken from the first match, or a copy of the flash
 * holding only the matches.
 */
package com.landetia.ltg.common.dto.ldflash;

import com.landetia.ltg.common.dto.ld.Ld;
import com.landetia.ltg.common.dto.ld.LdPredicates;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;
import java.util.function.ToIntFunction;
import java.util.stream.Collectors;

public enum LdFlashToLdListEnum implements Function<LdFlash, List<Ld>> {
    ALL(LdPredicates.ALL),

    GROUND_STROKES(LdPredicates.IS_GROUND),
    CLOUD_PULSES(LdPredicates.IS_GROUND.negate()),

    POSITIVE_CG_STROKES(LdPredicates.IS_GROUND.and(LdPredicates.IS_POSITIVE)),
    NEGATIVE_CG_STROKES(LdPredicates.IS_GROUND.and(LdPredicates.IS_POSITIVE.negate())),

    /**
     * Unlike the subsequent-stroke filters, the first-stroke filters do not also require
     * IS_GROUND.
     */
    FIRST_STROKES(LdPredicates.IS_STRIKE_POINT_START),
    POSITIVE_FIRST_STROKES(LdPredicates.IS_STRIKE_POINT_START.and(LdPredicates.IS_POSITIVE)),
    NEGATIVE_FIRST_STROKES(LdPredicates.IS_STRIKE_POINT_START.and(LdPredicates.IS_POSITIVE.negate())),

    SUBSEQUENT_STROKES(LdPredicates.IS_GROUND.and(LdPredicates.IS_STRIKE_POINT_START.negate())),
    POSITIVE_SUBSEQUENT_STROKES(LdPredicates.IS_GROUND.and(LdPredicates.IS_POSITIVE)
            .and(LdPredicates.IS_STRIKE_POINT_START.negate())),
    NEGATIVE_SUBSEQUENT_STROKES(LdPredicates.IS_GROUND.and(LdPredicates.IS_POSITIVE.negate())
            .and(LdPredicates.IS_STRIKE_POINT_START.negate()));

    private final Function<LdFlash, List<Ld>> function;

    /**
     * The predicate is captured once per constant, but every apply streams the flash's Lds again,
     * so each helper call filters anew.
     */
    LdFlashToLdListEnum(Predicate<Ld> ldPredicate) {
        this.function = ldFlash -> ldFlash.getLds().stream()
                .filter(ldPredicate)
                .collect(Collectors.toList());
    }

    @Override
    public List<Ld> apply(LdFlash ldFlash) {
        return function.apply(ldFlash);
    }

    /**
     * Generate a function that checks the Ld filter and returns a modified
     * LdFlash
     *
     * @return {@code Optional<LdFlash>}, where empty implies no matches
     */
    public Function<LdFlash, Optional<LdFlash>> getModifiedLdFlashFunction() {
        // LdFlash rejects an empty Ld list when it is built, so an empty filter result becomes
        // Optional.empty rather than a build failure. The copy keeps the original cluster
        // settings, so getLocation on it still follows them.
        return ldFlash -> {

            // Apply list builder
            List<Ld> filteredLds = apply(ldFlash);

            // If the filter result is an empty list, then there's an empty flash
            if (filteredLds.isEmpty()) {
                return Optional.empty();
            }

            // Otherwise build the modified LdFlash
            return Optional.of(ImmutableLdFlash.builder()
                    .flashClusterSettings(ldFlash.getFlashClusterSettings())
                    .addAllLds(filteredLds)
                    .build());
        };
    }

    public ToIntFunction<LdFlash> getCountFunction() {
        return ldFlash -> apply(ldFlash).size();
    }

    public Predicate<LdFlash> getNonzeroPredicate() {
        return ldFlash -> !apply(ldFlash).isEmpty();
    }

    public Function<LdFlash, Optional<Ld>> getOptionalFirstLdFunction() {
        return ldFlash -> apply(ldFlash).stream().findFirst();
    }

    /**
     * Returns 0 when no Ld matches; for example, POSITIVE_CG_STROKES on a flash of only cloud
     * pulses gives 0.0 without calling ldToDoubleFunction.
     */
    public ToDoubleFunction<LdFlash> getFirstLdToDoubleFunction(ToDoubleFunction<Ld> ldToDoubleFunction) {
        return fl -> getOptionalFirstLdFunction().apply(fl)
                .map(ldToDoubleFunction::applyAsDouble)
                .orElse(0d);
    }
}
