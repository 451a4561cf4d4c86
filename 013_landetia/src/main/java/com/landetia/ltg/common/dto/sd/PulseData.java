/*
 * Holds a pulse record with an optional time offset, a measurement-point enum, an azimuth, a field
 * strength and a polarity enum. It offers a random factory and protobuf conversions. Both
 * factories go through the ImmutablePulseData builder, which requires azimuth and bField; either
 * enum left unset takes its default below.
 */
package com.landetia.ltg.common.dto.sd;

import com.landetia.ltg.common.dto.units.Angle;
import com.landetia.ltg.common.dto.units.DeltaNanos;
import com.landetia.ltg.common.dto.units.SensorSignalStrength;
import com.landetia.protobuf.ltg.sd.PolarityTypeOuterClass;
import com.landetia.protobuf.ltg.sd.PulseDataOuterClass;
import com.landetia.protobuf.ltg.sd.TimeMeasuredAtOuterClass;

import java.util.Optional;
import java.util.Random;

import org.immutables.value.Value;

@Value.Immutable
public interface PulseData {

    static PulseData ofRandom(final Random r) {
        final ImmutablePulseData.Builder builder = ImmutablePulseData.builder();
        // The offset is set on roughly half the draws, in [0, 1e9) nanoseconds, so random values
        // cover both a present and an empty Optional.
        if (r.nextBoolean()) builder.timeOffset(DeltaNanos.ofNanos(r.nextInt(1_000_000_000)));
        builder.timeMeasurePoint(TimeMeasuredAtOuterClass.TimeMeasuredAt.forNumber(r.nextInt(5)));
        // Azimuth falls in [-180, 180) degrees, and bField falls in [-500000, 500000) LLP.
        builder.azimuth(Angle.ofDegrees(((r.nextFloat() - 0.5f) * 360)));
        builder.bField(SensorSignalStrength.ofLLP(((r.nextFloat() - 0.5f) * (1_000_000))));
        builder.polarityType(PolarityTypeOuterClass.PolarityType.forNumber(r.nextInt(3)));
        return builder.build();
    }

    static PulseData ofProto(final PulseDataOuterClass.PulseData pulseDataProto) {
        final ImmutablePulseData.Builder builder = ImmutablePulseData.builder();
        // The offset is copied only when the message has the field, so a missing field becomes an
        // empty Optional rather than a zero offset.
        if (pulseDataProto.hasTimeOffset()) {
            builder.timeOffset(DeltaNanos.ofProto(pulseDataProto.getTimeOffset()));
        }
        builder.timeMeasurePoint(pulseDataProto.getTimeMeasurePoint())
                .azimuth(Angle.ofDegrees(pulseDataProto.getAzimuth()))
                .bField(SensorSignalStrength.ofLLP(pulseDataProto.getBfield()))
                .polarityType(pulseDataProto.getPolarityType());
        return builder.build();
    }

    default PulseDataOuterClass.PulseData toProto() {
        final PulseDataOuterClass.PulseData.Builder builder = PulseDataOuterClass.PulseData.newBuilder();
        // An empty offset leaves the proto field unset, which mirrors ofProto and keeps absence
        // through a round trip.
        getTimeOffset().ifPresent(v -> builder.setTimeOffset(v.toProto()));
        builder.setTimeMeasurePoint(getTimeMeasurePoint())
                .setAzimuth(getAzimuth().getDegrees())
                .setBfield(getBField().getLLP())
                .setPolarityType(getPolarityType());

        return builder.build();
    }

    Optional<DeltaNanos> getTimeOffset();

    /**
     * This value is used only when the builder never received a timeMeasurePoint; ofProto and
     * ofRandom always set one.
     */
    @Value.Default
    default TimeMeasuredAtOuterClass.TimeMeasuredAt getTimeMeasurePoint() {
        return TimeMeasuredAtOuterClass.TimeMeasuredAt.TIME_MEASURED_AT_UNSPECIFIED;
    }

    Angle getAzimuth();

    SensorSignalStrength getBField();

    @Value.Default
    default PolarityTypeOuterClass.PolarityType getPolarityType() {
        return PolarityTypeOuterClass.PolarityType.POLARITY_TYPE_UNSPECIFIED;
    }
}
