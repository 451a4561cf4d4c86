/*
 * Collects the events of one flash and decides whether a further event may join it. The clusterer
 * calls isCandidate, which applies duration, polarity, interval, distance and count limits in
 * turn, and getMinimumDistance, which ranks competing flashes. accept then files the event into
 * the all-events deque and either the ground or the non-ground deque; those two deques are the
 * references for later candidates. The first event fixes the flash ID, and the first event of each
 * kind fixes the tangent plane for that kind. finalizeAndRetrieveFlash copies the events out with
 * counts and the ID stamped on them.
 */
package com.landetia.ltg.common.calc.flashcalc;

import static com.landetia.ltg.common.dto.ld.LdPredicates.IS_GROUND;

import com.landetia.ltg.common.calc.geo.DistanceCalc;
import com.landetia.ltg.common.calc.geo.TangentPlaneENU;
import com.landetia.ltg.common.calc.geometry.EllipseImplicit;
import com.landetia.ltg.common.calc.util.MemoizedLazySupplier;
import com.landetia.ltg.common.dto.ld.ImmutableLd;
import com.landetia.ltg.common.dto.ld.Ld;
import com.landetia.ltg.common.dto.ld.LdLocationQuality;
import com.landetia.ltg.common.dto.ldflash.ImmutableLdFlash;
import com.landetia.ltg.common.dto.ldflash.LdFlash;
import com.landetia.ltg.common.dto.ldflash.LdFlashClusterSettings;
import com.landetia.ltg.common.dto.math.ErrorEllipse;
import com.landetia.ltg.common.dto.units.DeltaNanos;
import com.landetia.ltg.common.dto.units.Distance;
import com.landetia.ltg.common.dto.units.SourceSignalStrength;

import java.util.Comparator;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

/**
 * Collects the CG and IC events of a single flash.
 * As there is no depth in the input events for flash calculations, all analysis is 2D.
 */
@Slf4j
final class FlashBuilder implements Consumer<Ld> {

    public static FlashBuilder of(final FlashCalcConfig config, final Ld firstEvent) {
        return new FlashBuilder(config, firstEvent);
    }

    /**
     * flashId must be assigned before accept runs, because accept logs it. Field initializers have
     * already created the deques, so the first event lands in allLds and becomes getFirstEvent.
     */
    private FlashBuilder(final FlashCalcConfig config, final Ld firstEvent) {
        this.config = config;
        settings = config.getFlashClusterSettings();
        flashId = config.getFlashIdGenerator().applyAsLong(firstEvent.getTime());
        accept(firstEvent);
    }

    /**
     * Appends unconditionally, since the membership tests live in isCandidate. On the first event
     * of each kind, a memoized supplier captures that event's location, so the tangent plane is
     * built at most once and only when an ellipse check needs it.
     */
    @Override
    public void accept(final Ld ld) {
        log.trace("Flash {}: adding stroke to flash", flashId);
        allLds.add(ld);

        if (IS_GROUND.test(ld)) {
            if (cgLds.isEmpty()) {
                this.cgRefPlaneSupplier = MemoizedLazySupplier.of(() -> {
                    log.trace("flash {}: creating CG reference plane", flashId);
                    return TangentPlaneENU.ofWGS84(ld.getLocation());
                });
            }
            cgLds.add(ld);
        } else {
            if (icLds.isEmpty()) {
                this.icRefPlaneSupplier = MemoizedLazySupplier.of(() -> {
                    log.trace("Flash {}: creating IC reference plane", flashId);
                    return TangentPlaneENU.ofWGS84(ld.getLocation());
                });
            }
            icLds.add(ld);
        }
    }

    /**
     * Returns the deque that candidates are compared against: the same kind when the flash has
     * any, otherwise the other kind. For example, a ground candidate for a flash with only
     * non-ground events is measured against those. The deque is never empty, because the
     * constructor adds the first event.
     */
    public Deque<Ld> getReferenceLds(final Ld ldCandidate) {
        if (IS_GROUND.test(ldCandidate)) {
            return cgLds.isEmpty() ? icLds : cgLds;
        } else {
            return icLds.isEmpty() ? cgLds : icLds;
        }
    }

    public Ld getFirstEvent() {
        return allLds.getFirst();
    }

    /**
     * Age is measured from the flash's first event, not its last. The comparison is strict, so a
     * candidate exactly at the maximum duration still passes.
     */
    boolean isMaxAgeExceeded(final Ld ldCandidate) {
        DeltaNanos strokeAge = DeltaNanos.between(getFirstEvent().getTime(), ldCandidate.getTime());
        if (strokeAge.compareTo(settings.getMaxFlashDuration()) > 0) {
            log.trace("Flash {}: rejecting due to stroke age of {} ms", flashId, strokeAge.toDuration().toMillis());
            return true;
        }
        return false;
    }

    /**
     * Only ground candidates are checked, and only against ground events already in the flash.
     */
    boolean isMixedPolarityViolation(final Ld ldCandidate) {
        if (settings.isAllowMixedPolarityCg()) {
            return false;
        }
        if (!IS_GROUND.test(ldCandidate)) {
            return false;
        }
        // Opposite signs give a negative product: -12 A times +8 A is -96, which is a violation. A
        // missing signal counts as 0 A, whose product is 0, so it never conflicts.
        Predicate<Ld> isDifferentPolarity = ldi ->
                ldi.getSignal().map(SourceSignalStrength::getAmps).orElse(0f)
                        * ldCandidate.getSignal().map(SourceSignalStrength::getAmps).orElse(0f)
                        < 0;
        if (cgLds.stream().anyMatch(isDifferentPolarity)) {
            log.trace("Flash {}: Rejecting due to polarity mismatch", flashId);
            return true;
        }
        return false;
    }

    /**
     * The limits depend on the pair: both ground, mixed, or both non-ground, judged from the
     * candidate and the first reference event. Returns true at the first failed test.
     */
    boolean isDistanceOrIsiViolated(final Ld ldCandidate) {
        final Deque<Ld> referenceLds = getReferenceLds(ldCandidate);
        // ASSUMPTION: references lds should not be both types

        boolean isCandidateGroundStroke = IS_GROUND.test(ldCandidate);
        // Only the head decides the reference kind. getReferenceLds returns a single-kind deque,
        // so the head matches the rest.
        boolean isReferenceGroundStroke = IS_GROUND.test(referenceLds.getFirst());
        Distance maximumDistance;
        EllipseImplicit nominalRangeEllipse;
        Distance nominalDistance;
        DeltaNanos maxISI;

        // first get all the appropriate settings according to ground/inGround for candidate/reference strokes
        if (isCandidateGroundStroke && isReferenceGroundStroke) { // CG-CG
            maximumDistance = settings.getMaximumDistanceCg();
            nominalRangeEllipse = config.getNominalCgRange();
            nominalDistance = settings.getNominalDistanceCg();
            maxISI = settings.getMaxInterstrokeTimeCg();
        } else if (isCandidateGroundStroke || isReferenceGroundStroke) { // CG-IC, IC-CG
            maximumDistance = settings.getMaxDistanceHybrid();
            nominalRangeEllipse = config.getNominalHybridRange();
            nominalDistance = settings.getNominalDistanceHybrid();
            maxISI = settings.getMaxInterpulseTimeHybrid();
        } else { // IC-IC
            maximumDistance = settings.getMaximumDistanceIc();
            nominalRangeEllipse = config.getNominalIcRange();
            nominalDistance = settings.getNominalDistanceIc();
            maxISI = settings.getMaxInterpulseTimeIc();
        }

        // the ISI is measured from the last reference stroke
        DeltaNanos isi = DeltaNanos.between(referenceLds.getLast().getTime(), ldCandidate.getTime());
        // The interval runs from the newest reference event. With that event at 100 ms and the
        // candidate at 350 ms, 250 ms exceeds a 200 ms limit and the candidate is rejected; an
        // exact match passes.
        if (isi.compareTo(maxISI) > 0) {
            log.trace("Flash {}: Rejecting due to ISI violation: {} ms", flashId, isi.toDuration().toMillis());
            return true;
        }
        // continue checking other criteria, but check distances against the first reference location.
        Distance distance = DistanceCalc.LAMBERT.apply(referenceLds.getFirst().getLocation(), ldCandidate.getLocation());
        // Distance is taken from the first reference event, which anchors the flash at its
        // earliest location of that kind. With ellipse collision off, only the nominal distance
        // bounds the candidate.
        if (config.isUseEllipseCollisionNominalDistance()) {
            // ignore nominal distance, using assumed error properties
            if (distance.compareTo(maximumDistance) > 0) {
                log.trace("Flash {}: rejecting due to max distance violation: {} > {} km", flashId,
                        distance.getKilometers(), maximumDistance.getKilometers());
                return true;
            }

            // The scale follows the candidate's kind while the tangent plane follows the
            // reference's, so a mixed pair uses one of each.
            float ellipseScalingFactor = isCandidateGroundStroke
                    ? settings.getEllipseScalingFactorCg()
                    : settings.getEllipseScalingFactorIc();

            // The reference deque is ground only when the flash holds ground events, so the
            // matching supplier was set in accept; the same holds for non-ground.
            TangentPlaneENU tangentPlaneENU = isReferenceGroundStroke
                    ? cgRefPlaneSupplier.get()
                    : icRefPlaneSupplier.get();

            // If this is absent, then default ellipse should have the effect of treating as points
            ErrorEllipse errorEllipse = ldCandidate.getQuality()
                    .flatMap(LdLocationQuality::getErrEllipse)
                    .orElse(FlashCalcConfig.DEFAULT_ERROR_ELLIPSE);
            EllipseImplicit geometryEllipse = tangentPlaneENU.getGeometryEllipse(ldCandidate.getLocation(),
                    errorEllipse);

            // The nominal range is a circle at the origin. This test asks whether the candidate's
            // scaled error ellipse, placed in the reference plane, overlaps that circle. Without
            // overlap the candidate is rejected, even inside the maximum distance.
            if (!nominalRangeEllipse.isOverlapWithOther(geometryEllipse.applyScale(ellipseScalingFactor))) {
                log.trace("Flash {}: rejecting due to nominal distance violation; no overlap at {} km", flashId,
                        distance.getKilometers());
                return true;
            }
        } else {
            // apply only nominal distance.
            if (distance.compareTo(nominalDistance) > 0) {
                log.trace("Flash {}: rejecting due to nominal distance violation: {} > {} km", flashId,
                        distance.getKilometers(), nominalDistance.getKilometers());
                return true;
            }
        }
        return false;
    }

    /**
     * Each test short-circuits, and the count caps come last. So a candidate that passes every
     * geometry test is still refused once its kind is full: with a cap of 3 and 3 ground events
     * held, 3 < 3 fails.
     */
    public boolean isCandidate(final Ld ldCandidate) {
        log.trace("Flash {}: considering stroke candidate {}",
                flashId, ldCandidate.getTime().getNanos());

        if (isMaxAgeExceeded(ldCandidate)) {
            return false;
        }
        if (isMixedPolarityViolation(ldCandidate)) {
            return false;
        }
        if (isDistanceOrIsiViolated(ldCandidate)) {
            return false;
        }
        if (IS_GROUND.test(ldCandidate)) {
            return cgLds.size() < settings.getMaxMultiplicityCg();
        }
        return icLds.size() < settings.getMaxPulseCountIc();
    }

    /**
     * Returns the distance to the closest reference event, which the clusterer uses to choose
     * among flashes that accept the candidate. Unlike the distance test, which uses only the first
     * reference, this considers every reference event. The null fallback applies only to an empty
     * deque.
     */
    public Distance getMinimumDistance(final Ld ldCandidate) {
        return getReferenceLds(ldCandidate)
                .stream()
                .map(ldi -> DistanceCalc.LAMBERT.apply(ldi.getLocation(), ldCandidate.getLocation()))
                .min(Distance::compareTo).orElse(null);
    }

    /**
     * Builds fresh copies from the stored events, so the builder's own deques keep the events
     * exactly as they were accepted.
     */
    public LdFlash finalizeAndRetrieveFlash() {
        List<ImmutableLd.Builder> cgBuilders = cgLds
                .stream()
                .map(ld -> ImmutableLd.builder().from(ld))
                .collect(Collectors.toList());
        List<ImmutableLd.Builder> icBuilders = icLds
                .stream()
                .map(ld -> ImmutableLd.builder().from(ld))
                .collect(Collectors.toList());

        // These fields must now be set on at least one stroke.
        cgBuilders.stream().findFirst().ifPresent(ld -> {
            // The first ground copy and the first non-ground copy each carry both counts, so
            // whichever kinds exist hold them. For example, 2 ground and 3 non-ground events stamp
            // multiplicity 2 and count 3 on two events.
            ld.multiplicity(cgLds.size());
            ld.cpCount(icLds.size());
        });
        icBuilders.stream().findFirst().ifPresent(ld -> {
            ld.multiplicity(cgLds.size());
            ld.cpCount(icLds.size());
        });

        // this fields MUST be set on EVERY stroke in the flash
        cgBuilders.forEach(ld -> ld.flashId(flashId));
        icBuilders.forEach(ld -> ld.flashId(flashId));

        // Ground copies precede non-ground ones in this list, so the time sort that follows is
        // what restores chronological order across both kinds.
        List<ImmutableLd.Builder> allBuilders = new LinkedList<>(cgBuilders);
        allBuilders.addAll(icBuilders);

        List<Ld> eventList = allBuilders
                .stream()
                .map(ImmutableLd.Builder::build) // go from builder to LD
                .sorted(Comparator.comparing(Ld::getTime)) // order by (ns) timestamp
                .collect(Collectors.toList()); // collect into a sorted List<Ld>

        return ImmutableLdFlash.builder().addAllLds(eventList).flashClusterSettings(settings).build();
    }


    private final FlashCalcConfig config;
    private final LdFlashClusterSettings settings;

    /**
     * allLds keeps arrival order across both kinds, so its head is the event that started the
     * flash. The age tests and draining measure from that event.
     */
    private final Deque<Ld> allLds = new LinkedList<>();
    private final Deque<Ld> cgLds = new LinkedList<>();
    private final Deque<Ld> icLds = new LinkedList<>();

    /**
     * Each stays null until an event of that kind arrives, and is read only when the reference
     * deque holds that kind.
     */
    private Supplier<TangentPlaneENU> cgRefPlaneSupplier;
    private Supplier<TangentPlaneENU> icRefPlaneSupplier;
    private final long flashId;
}
