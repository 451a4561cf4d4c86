/*
 * Picks one representative Ld from a flash. LdFlash.getLocation and getSignal use these constants
 * when the cluster settings ask for best position or largest amplitude.
 */
package com.landetia.ltg.common.dto.ldflash;

import com.landetia.ltg.common.dto.ld.Ld;
import com.landetia.ltg.common.dto.ld.LdLocationQuality;
import com.landetia.ltg.common.dto.ld.LdToDoubleEnum;

import java.util.Comparator;
import java.util.function.Function;

public enum LdFlashToLdEnum implements Function<LdFlash, Ld> {

    /**
     * Only Lds with an error ellipse compete, and if none has one the first event is returned.
     */
    ISOLATE_SMALLEST_SMA(ldFlash -> ldFlash.getLds().stream()
            .filter(ld -> ld.getQuality().flatMap(LdLocationQuality::getErrEllipse).isPresent())
            .min(Comparator.comparing(LdToDoubleEnum.SEMI_MAJOR_AXIS_METERS::applyAsDouble))
            .orElse(ldFlash.getFirstEvent())),

    /**
     * Ranks by absolute peak current, so an Ld at -30 kA wins over one at +20 kA.
     */
    LARGEST_SOURCE_SIGNAL_STRENGTH(ldFlash -> ldFlash.getLds().stream()
            .max(Comparator.comparing(ld -> Math.abs(LdToDoubleEnum.IP_KA.applyAsDouble(ld))))
            .orElse(ldFlash.getFirstEvent())),
    ;

    private final Function<LdFlash, Ld> function;

    LdFlashToLdEnum(Function<LdFlash, Ld> function) {
        this.function = function;
    }

    @Override
    public Ld apply(LdFlash ldFlash) {
        return function.apply(ldFlash);
    }

}
