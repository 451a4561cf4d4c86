/*
 * Groups a stream of events into flashes, keeping every open flash as a builder in one list that
 * persists across calls. An event whose position is flagged bad is dropped unless bad positions
 * are included. Otherwise it joins the nearest open flash that accepts it, or starts a new one.
 * drainFlashes removes and finalizes the flashes old enough to be complete, so a batch must be fed
 * before it is drained.
 */
package com.landetia.ltg.common.calc.flashcalc;

import com.landetia.ltg.common.dto.ld.Ld;
import com.landetia.ltg.common.dto.ld.LdLocationQuality;
import com.landetia.ltg.common.dto.ldflash.LdFlash;
import com.landetia.ltg.common.dto.units.DeltaNanos;
import com.landetia.ltg.common.dto.units.TimeNanos;

import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

@Slf4j
final class FlashClusterer implements Consumer<Ld> {

    public static FlashClusterer of(final FlashCalcConfig config) {
        return new FlashClusterer(config);
    }

    private FlashClusterer(final FlashCalcConfig config) {
        this.config = config;
        this.flashBuilderList = new LinkedList<>();
    }

    List<FlashBuilder> getFlashBuilderList() {
        return flashBuilderList;
    }

    /**
     * Among the flashes that accept the event, the one whose closest reference event is nearest
     * wins. An event that no flash accepts becomes the first event of a new flash.
     */
    @Override
    public void accept(final Ld ld) {
        // reject events flagged as location-bad, unless bad positions are to be included
        if (!config.getFlashClusterSettings().isIncludeBadPositions()
                && ld.getQuality()
                .flatMap(LdLocationQuality::isLocationBad)
                .orElse(false)) {
            log.debug("Rejecting event due to bad position");
            return;
        }

        // of the flashBuilders that accept, pick the one with min distance; otherwise start a new flash
        flashBuilderList.stream()
                .filter(fb -> fb.isCandidate(ld))
                .min(Comparator.comparing(fb -> fb.getMinimumDistance(ld)))
                .ifPresentOrElse(fb -> fb.accept(ld), () -> flashBuilderList.add(FlashBuilder.of(config, ld)));
    }

    /**
     * A flash is complete when its first event is strictly older than maxAge at currentTime. For
     * example, a first event at 10 s, a current time of 12.5 s and a maximum of 2 s give an age of
     * 2.5 s, so the flash is drained.
     */
    public List<LdFlash> drainFlashes(final TimeNanos currentTime, final DeltaNanos maxAge) {
        List<FlashBuilder> removeList = flashBuilderList.stream()
                .filter(fb -> DeltaNanos.between(fb.getFirstEvent().getTime(), currentTime).compareTo(maxAge) > 0)
                .collect(Collectors.toList());
        this.flashBuilderList.removeAll(removeList);
        return removeList.stream().map(FlashBuilder::finalizeAndRetrieveFlash).collect(Collectors.toList());
    }

    private final FlashCalcConfig config;
    private final List<FlashBuilder> flashBuilderList;
}
