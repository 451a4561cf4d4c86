package com.landetia.ltg.common.calc.strikeptcalc;

import com.landetia.ltg.common.dto.ld.ImmutableLd;
import com.landetia.ltg.common.dto.ld.ImmutableLdDamageInfo;
import com.landetia.ltg.common.dto.ld.Ld;

/**
 * An Ld with a damage info builder that starts from its existing damage info; build gives the Ld
 * with the updated damage info.
 */
final class EventAndDamageInfoBuilder {

    private final Ld originalLd;

    private final ImmutableLdDamageInfo.Builder builder = ImmutableLdDamageInfo.builder();

    private EventAndDamageInfoBuilder(final Ld originalLd) {
        this.originalLd = originalLd;
        originalLd.getDamageInfo().ifPresent(builder::from);
    }

    static EventAndDamageInfoBuilder of(final Ld ld) {
        return new EventAndDamageInfoBuilder(ld);
    }

    Ld getOriginalLd() {
        return originalLd;
    }

    ImmutableLdDamageInfo.Builder getBuilder() {
        return builder;
    }

    Ld build() {
        return ImmutableLd.builder().from(originalLd).damageInfo(builder.build()).build();
    }
}
