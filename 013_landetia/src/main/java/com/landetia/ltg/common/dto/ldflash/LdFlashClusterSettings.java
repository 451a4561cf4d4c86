package com.landetia.ltg.common.dto.ldflash;

import com.landetia.ltg.common.dto.units.DeltaNanos;
import com.landetia.ltg.common.dto.units.Distance;
import com.landetia.protobuf.ltg.ldflash.LdFlashClusterSettingsOuterClass;

import java.util.Random;

import org.immutables.value.Value;

/**
 * Every field has a default, so an empty builder gives a usable settings object.
 */
@Value.Immutable
public interface LdFlashClusterSettings {

    /**
     * Generate random LD flash cluster settings for testing
     *
     * @param r random generator
     * @return LD flash cluster settings
     */
    static LdFlashClusterSettings ofRandom(final Random r) {

        ImmutableLdFlashClusterSettings.Builder builder = ImmutableLdFlashClusterSettings.builder();

        // Random ranges: durations 0 to 1999 ms, distances 0 to under 50 km, scaling 0 to under
        // 10, and counts 0 to 1023. Unset fields fall back to the defaults below.
        if (r.nextBoolean()) builder.maxFlashDuration(DeltaNanos.ofMillis(r.nextInt(2000)));
        if (r.nextBoolean()) builder.maxFlashAge(DeltaNanos.ofMillis(r.nextInt(2000)));
        if (r.nextBoolean()) builder.isIncludeBadPositions(r.nextBoolean());
        if (r.nextBoolean()) builder.isUseBestPosition(r.nextBoolean());
        if (r.nextBoolean()) builder.isUseLargestAmplitude(r.nextBoolean());

        if (r.nextBoolean()) builder.isAllowMixedPolarityCg(r.nextBoolean());
        if (r.nextBoolean()) builder.nominalDistanceCg(Distance.ofKilometers(r.nextFloat() * 50f));
        if (r.nextBoolean()) builder.maximumDistanceCg(Distance.ofKilometers(r.nextFloat() * 50f));
        if (r.nextBoolean()) builder.maxInterstrokeTimeCg(DeltaNanos.ofMillis(r.nextInt(2000)));
        if (r.nextBoolean()) builder.ellipseScalingFactorCg(r.nextFloat() * 10f);
        if (r.nextBoolean()) builder.maxMultiplicityCg(r.nextInt(1024));

        if (r.nextBoolean()) builder.nominalDistanceIc(Distance.ofKilometers(r.nextFloat() * 50f));
        if (r.nextBoolean()) builder.maximumDistanceIc(Distance.ofKilometers(r.nextFloat() * 50f));
        if (r.nextBoolean()) builder.maxInterpulseTimeIc(DeltaNanos.ofMillis(r.nextInt(2000)));
        if (r.nextBoolean()) builder.ellipseScalingFactorIc(r.nextFloat() * 10f);
        if (r.nextBoolean()) builder.maxPulseCountIc(r.nextInt(1024));

        if (r.nextBoolean()) builder.nominalDistanceHybrid(Distance.ofKilometers(r.nextFloat() * 50f));
        if (r.nextBoolean()) builder.maxDistanceHybrid(Distance.ofKilometers(r.nextFloat() * 50f));
        if (r.nextBoolean()) builder.maxInterpulseTimeHybrid(DeltaNanos.ofMillis(r.nextInt(2000)));

        return builder.build();
    }

    /**
     * Convert protobuf to immutable object
     *
     * @param proto protobuf object
     * @return immutable object
     */
    static LdFlashClusterSettings ofProto(final LdFlashClusterSettingsOuterClass.LdFlashClusterSettings proto) {

        ImmutableLdFlashClusterSettings.Builder builder = ImmutableLdFlashClusterSettings.builder();

        // Message fields are read only when present, so absent ones keep the Java defaults.
        if (proto.hasMaxFlashDuration()) builder.maxFlashDuration(DeltaNanos.ofProto(proto.getMaxFlashDuration()));
        if (proto.hasMaxFlashAge()) builder.maxFlashAge(DeltaNanos.ofProto(proto.getMaxFlashAge()));
        // Scalar fields whose Java default matches the proto's own default are copied directly.
        // The others are read only when present, so the true default of
        // isAllowMixedPolarityCg, 1.0f, 63 and 1023 are kept.
        builder.isIncludeBadPositions(proto.getIncludeBadPositions());
        builder.isUseBestPosition(proto.getUseBestPosition());
        builder.isUseLargestAmplitude(proto.getUseLargestAmplitude());

        if (proto.hasAllowMixedPolarityCg()) builder.isAllowMixedPolarityCg(proto.getAllowMixedPolarityCg());
        if (proto.hasNominalDistanceCg()) builder.nominalDistanceCg(Distance.ofProto(proto.getNominalDistanceCg()));
        if (proto.hasMaximumDistanceCg()) builder.maximumDistanceCg(Distance.ofProto(proto.getMaximumDistanceCg()));
        if (proto.hasMaxInterstrokeTimeCg())
            builder.maxInterstrokeTimeCg(DeltaNanos.ofProto(proto.getMaxInterstrokeTimeCg()));
        // Same here: 1.0f and 63 are kept unless the proto holds a value.
        if (proto.hasEllipseScalingFactorCg()) builder.ellipseScalingFactorCg(proto.getEllipseScalingFactorCg());
        if (proto.hasMaxMultiplicityCg()) builder.maxMultiplicityCg(proto.getMaxMultiplicityCg());

        if (proto.hasNominalDistanceIc()) builder.nominalDistanceIc(Distance.ofProto(proto.getNominalDistanceIc()));
        if (proto.hasMaximumDistanceIc()) builder.maximumDistanceIc(Distance.ofProto(proto.getMaximumDistanceIc()));
        if (proto.hasMaxInterpulseTimeIc())
            builder.maxInterpulseTimeIc(DeltaNanos.ofProto(proto.getMaxInterpulseTimeIc()));
        // Same here: 1.0f and 1023 are kept unless the proto holds a value.
        if (proto.hasEllipseScalingFactorIc()) builder.ellipseScalingFactorIc(proto.getEllipseScalingFactorIc());
        if (proto.hasMaxPulseCountIc()) builder.maxPulseCountIc(proto.getMaxPulseCountIc());
        builder.isIgnoreMissingIc(proto.getIgnoreMissingIc());

        if (proto.hasNominalDistanceHybrid())
            builder.nominalDistanceHybrid(Distance.ofProto(proto.getNominalDistanceHybrid()));
        if (proto.hasMaxDistanceHybrid()) builder.maxDistanceHybrid(Distance.ofProto(proto.getMaxDistanceHybrid()));
        if (proto.hasMaxInterpulseTimeHybrid())
            builder.maxInterpulseTimeHybrid(DeltaNanos.ofProto(proto.getMaxInterpulseTimeHybrid()));

        return builder.build();
    }

    /**
     * Convert immutable object to protobuf
     *
     * @return protobuf
     */
    default LdFlashClusterSettingsOuterClass.LdFlashClusterSettings toProto() {

        // Every field is written, defaults included, so the receiver always gets explicit values,
        // never absences.
        return LdFlashClusterSettingsOuterClass.LdFlashClusterSettings.newBuilder()

                .setMaxFlashDuration(getMaxFlashDuration().toProto())
                .setMaxFlashAge(getMaxFlashAge().toProto())
                .setIncludeBadPositions(isIncludeBadPositions())
                .setUseBestPosition(isUseBestPosition())
                .setUseLargestAmplitude(isUseLargestAmplitude())

                .setAllowMixedPolarityCg(isAllowMixedPolarityCg())
                .setNominalDistanceCg(getNominalDistanceCg().toProto())
                .setMaximumDistanceCg(getMaximumDistanceCg().toProto())
                .setMaxInterstrokeTimeCg(getMaxInterstrokeTimeCg().toProto())
                .setEllipseScalingFactorCg(getEllipseScalingFactorCg())
                .setMaxMultiplicityCg(getMaxMultiplicityCg())

                .setNominalDistanceIc(getNominalDistanceIc().toProto())
                .setMaximumDistanceIc(getMaximumDistanceIc().toProto())
                .setMaxInterpulseTimeIc(getMaxInterpulseTimeIc().toProto())
                .setEllipseScalingFactorIc(getEllipseScalingFactorIc())
                .setMaxPulseCountIc(getMaxPulseCountIc())
                .setIgnoreMissingIc(isIgnoreMissingIc())

                .setNominalDistanceHybrid(getNominalDistanceHybrid().toProto())
                .setMaxDistanceHybrid(getMaxDistanceHybrid().toProto())
                .setMaxInterpulseTimeHybrid(getMaxInterpulseTimeHybrid().toProto())

                .build();
    }


    /**
     * Maximum flash duration
     *
     * @return max flash duration
     */
    @Value.Default
    default DeltaNanos getMaxFlashDuration() {
        // Default 1 s.
        return DeltaNanos.ofMillis(1000);
    }

    /**
     * Max flash age
     *
     * @return max flash age
     */
    @Value.Default
    default DeltaNanos getMaxFlashAge() {
        // Default 1.5 s, which is longer than the default maximum flash duration.
        return DeltaNanos.ofMillis(1500);
    }

    /**
     * Include bad position LD events in a flash
     *
     * @return include bad positions
     */
    @Value.Default
    default boolean isIncludeBadPositions() {
        return false;
    }

    /**
     * Use the best LD position instead of the first event's position
     *
     * @return best position
     */
    @Value.Default
    default boolean isUseBestPosition() {
        // False makes LdFlash.getLocation use the first event's position.
        return false;
    }

    /**
     * Use the largest IP instead of the first event's IP
     *
     * @return max waveform value
     */
    @Value.Default
    default boolean isUseLargestAmplitude() {
        // False makes LdFlash.getSignal use the first event's signal.
        return false;
    }

    /**
     * Toggles for CG logic
     * <p>
     * Merge opposite polarity CG strokes
     *
     * @return match opposite-polarity strokes
     */
    @Value.Default
    default boolean isAllowMixedPolarityCg() {
        // This is the only flag that defaults to true.
        return true;
    }

    /**
     * Maximum distance (nominal) for CG criteria
     *
     * @return distance in km
     */
    @Value.Default
    default Distance getNominalDistanceCg() {
        // The nominal value is 10 km against a 50 km maximum. Nothing here enforces nominal ≤
        // maximum, and ofRandom can produce the reverse.
        return Distance.ofKilometers(10);
    }

    /**
     * Maximum distance for CG criteria
     *
     * @return distance km
     */
    @Value.Default
    default Distance getMaximumDistanceCg() {
        return Distance.ofKilometers(50);
    }

    /**
     * Maximum time interval between sequential strokes
     *
     * @return ms
     */
    @Value.Default
    default DeltaNanos getMaxInterstrokeTimeCg() {
        return DeltaNanos.ofMillis(500);
    }

    /**
     * Used to scale the ellipse to make the cluster window larger or smaller
     *
     * @return scale factor
     */
    @Value.Default
    default float getEllipseScalingFactorCg() {
        // A factor of 1.0 leaves the ellipse unscaled.
        return 1.0f;
    }

    /**
     * Maximum number of strokes in a cluster
     *
     * @return max strokes
     */
    @Value.Default
    default int getMaxMultiplicityCg() {
        return 63;
    }

    /**
     * Maximum distance (nominal) for IC criteria
     *
     * @return distance in km
     */
    @Value.Default
    default Distance getNominalDistanceIc() {
        return Distance.ofKilometers(20);
    }

    /**
     * Maximum distance for IC criteria
     *
     * @return distance km
     */
    @Value.Default
    default Distance getMaximumDistanceIc() {
        return Distance.ofKilometers(50);
    }

    /**
     * Maximum time interval between pulses
     *
     * @return ms
     */
    @Value.Default
    default DeltaNanos getMaxInterpulseTimeIc() {
        return DeltaNanos.ofMillis(500);
    }

    /**
     * Used to scale the ellipse to make the cluster window larger or smaller
     *
     * @return scale factor
     */
    @Value.Default
    default float getEllipseScalingFactorIc() {
        return 1.0f;
    }

    /**
     * Maximum number of pulses
     *
     * @return max pulses
     */
    @Value.Default
    default int getMaxPulseCountIc() {
        // Equals the top of the ofRandom range, nextInt(1024).
        return 1023;
    }

    /**
     * Ignore missing IC data
     *
     * @return ignore missing IC
     */
    @Value.Default
    default boolean isIgnoreMissingIc() {
        return false;
    }

    /**
     * Maximum distance (nominal) for hybrid CG/IC criteria
     *
     * @return distance in km
     */
    @Value.Default
    default Distance getNominalDistanceHybrid() {
        return Distance.ofKilometers(20);
    }

    /**
     * Maximum distance for hybrid CG/IC criteria
     *
     * @return distance km
     */
    @Value.Default
    default Distance getMaxDistanceHybrid() {
        return Distance.ofKilometers(50);
    }

    /**
     * Maximum time interval for hybrid CG/IC criteria
     *
     * @return ms
     */
    @Value.Default
    default DeltaNanos getMaxInterpulseTimeHybrid() {
        return DeltaNanos.ofMillis(500);
    }

}
