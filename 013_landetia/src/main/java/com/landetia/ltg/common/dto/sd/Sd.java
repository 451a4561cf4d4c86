/*
 * Keeps one Sd record as an immutable value and converts it to and from the generated
 * SdOuterClass.Sd protobuf message. It also offers a random generator for sample instances. Every
 * path goes through the generated ImmutableSd builder: ofProto and ofRandom fill it field by
 * field, and toProto reads the built value back out. Scalar proto wrappers such as Int32Value,
 * FloatValue and BoolValue map to Optional attributes that stay empty when the wrapper is absent,
 * while the five enum fields and the time fall back to @Value.Default values. Unit types like
 * Angle, Distance and DeltaNanos sit between the raw proto numbers and the Java attributes.
 */
package com.landetia.ltg.common.dto.sd;

import com.google.protobuf.BoolValue;
import com.google.protobuf.FloatValue;
import com.google.protobuf.Int32Value;
import com.google.protobuf.Int64Value;
import com.google.protobuf.UInt32Value;
import com.landetia.ltg.common.dto.units.Angle;
import com.landetia.ltg.common.dto.units.DeltaNanos;
import com.landetia.ltg.common.dto.units.Distance;
import com.landetia.ltg.common.dto.units.SensorSignalStrength;
import com.landetia.ltg.common.dto.units.TimeNanos;
import com.landetia.ltg.common.dto.units.TimeRecord;
import com.landetia.protobuf.ltg.sd.PolarityTypeOuterClass;
import com.landetia.protobuf.ltg.sd.SdOuterClass;
import com.landetia.protobuf.ltg.sd.SensorModelOuterClass;
import com.landetia.protobuf.ltg.types.LightningClassificationOuterClass;
import com.landetia.protobuf.ltg.types.MeasurementTypeOuterClass;
import com.landetia.protobuf.ltg.types.TimeQualityOuterClass;

import java.time.Instant;
import java.util.Optional;
import java.util.Random;

import org.immutables.value.Value;

@Value.Immutable
public interface Sd extends TimeRecord {

    /**
     * Each Optional attribute is set only when its own r.nextBoolean() call is true, so instances
     * from one Random differ in which fields exist. The enums are always set, through forNumber
     * over a fixed small range. Time and estimatedTime come from Instant.now() rather than from r,
     * so a fixed seed does not reproduce them.
     */
    static Sd ofRandom(Random r) {
        var b = ImmutableSd.builder();

        if (r.nextBoolean()) b.sid(r.nextInt());
        b.sensorModel(SensorModelOuterClass.SensorModel.forNumber(r.nextInt(16)));
        if (r.nextBoolean()) b.timeResolution(r.nextInt());
        b.timeQuality(TimeQualityOuterClass.TimeQuality.forNumber(r.nextInt(5)));
        if (r.nextBoolean()) b.time(TimeNanos.ofInstant(Instant.now()));
        // nextFloat is in [0,1), so subtracting .5 and scaling by 360 gives an azimuth in
        // [-180,180) degrees; for example 0.75 gives 90 degrees. Elevation below scales by 180 for
        // [-90,90).
        if (r.nextBoolean()) b.azimuth(Angle.ofDegrees((r.nextFloat() - .5f) * 360));
        if (r.nextBoolean()) b.elevationAngle(Angle.ofDegrees((r.nextFloat() - .5f) * 180));
        if (r.nextBoolean()) b.multiplicity(r.nextInt());
        if (r.nextBoolean()) b.signal(SensorSignalStrength.ofLLP((r.nextFloat()-.5f)*1_000_000f));
        if (r.nextBoolean()) b.isBad(r.nextBoolean());
        if (r.nextBoolean()) b.isOverrange(r.nextBoolean());
        if (r.nextBoolean()) b.isSimulated(r.nextBoolean());
        b.eventType(LightningClassificationOuterClass.LightningClassification.forNumber(r.nextInt(9)));
        if (r.nextBoolean()) b.isThreeD(r.nextBoolean());
        // nextInt(999_999_999) yields 0 to 999,999,998 nanoseconds, just under one second; the
        // same bound is used for each random DeltaNanos in this method.
        if (r.nextBoolean()) b.peakToZero(DeltaNanos.ofNanos(r.nextInt(999_999_999)));
        if (r.nextBoolean()) b.riseTime(DeltaNanos.ofNanos(r.nextInt(999_999_999)));
        if (r.nextBoolean()) b.maxRateRise((r.nextFloat() - .5f) * 1_000_000f);
        if (r.nextBoolean()) b.eFieldPeak((r.nextFloat() - .5f) * 1_000_000f);
        if (r.nextBoolean()) b.eFieldStatic((r.nextFloat() - .5f) * 1_000_000f);
        if (r.nextBoolean()) b.hardwareID(r.nextInt());
        b.measurementType(MeasurementTypeOuterClass.MeasurementType.forNumber(r.nextInt(7)));
        // nextFloat times 20,000,000 puts the distance in [0, 20,000,000) meters, never negative.
        if (r.nextBoolean()) b.estimatedDistance(Distance.ofMeters(r.nextFloat() * 20_000_000f));
        if (r.nextBoolean()) b.correlationCoef(r.nextFloat() * 100f);
        if (r.nextBoolean()) b.delayTime(DeltaNanos.ofNanos(r.nextInt(999_999_999)));
        if (r.nextBoolean()) b.fitIndex(r.nextInt());
        if (r.nextBoolean()) b.estimatedTime(TimeNanos.ofInstant(Instant.now()));
        if (r.nextBoolean()) b.isOnsetApplied(r.nextBoolean());
        if (r.nextBoolean()) b.onsetCorrection(DeltaNanos.ofNanos(r.nextInt(999_999_999)));
        b.polarityType(PolarityTypeOuterClass.PolarityType.forNumber(r.nextInt(3)));
        if (r.nextBoolean()) b.waveform(WaveformData.ofRandom(r));
        if (r.nextBoolean()) b.algorithmFlags(r.nextLong());
        // The delay is built in whole microseconds, 0 to 999,998 µs times 1,000, which matches the
        // microsecond rounding that ofProto applies to this field.
        if (r.nextBoolean()) b.communicationsDelay(DeltaNanos.ofNanos(((long)r.nextInt(999_999))*1_000l));

        return b.build();
    }

    /**
     * A wrapper field is copied only when its has* check is true, and the Optional stays empty
     * otherwise. Enum fields are copied unconditionally, so a proto that never set them yields
     * whatever the generated getter returns for an unset enum.
     */
    static Sd ofProto(SdOuterClass.Sd proto) {
        var b = ImmutableSd.builder();
        if (proto.hasSid()) b.sid(proto.getSid().getValue());
        b.sensorModel(proto.getModel());
        if (proto.hasTimeResolution()) b.timeResolution(proto.getTimeResolution().getValue());
        b.timeQuality(proto.getTimeQuality());
        // Without a time in the proto, the builder falls back to getTime's default of zero
        // nanoseconds, and toProto will later write that zero time out.
        if (proto.hasTime()) b.time(TimeNanos.ofProto(proto.getTime()));
        if (proto.hasAzimuth()) b.azimuth(Angle.ofDegrees(proto.getAzimuth().getValue()));
        if (proto.hasElevationAngle()) b.elevationAngle(Angle.ofDegrees(proto.getElevationAngle().getValue()));
        if (proto.hasMultiplicity()) b.multiplicity(proto.getMultiplicity().getValue());
        if (proto.hasSignal()) b.signal(SensorSignalStrength.ofLLP(proto.getSignal().getValue()));
        if (proto.hasBad()) b.isBad(proto.getBad().getValue());
        if (proto.hasOverrange()) b.isOverrange(proto.getOverrange().getValue());
        if (proto.hasSimulated()) b.isSimulated(proto.getSimulated().getValue());
        b.eventType(proto.getEventType());
        if (proto.hasThreeD()) b.isThreeD(proto.getThreeD().getValue());
        if (proto.hasPeakToZero()) b.peakToZero(DeltaNanos.ofProto(proto.getPeakToZero()));
        if (proto.hasRiseTime()) b.riseTime(DeltaNanos.ofProto(proto.getRiseTime()));
        if (proto.hasMaxRateRise()) b.maxRateRise(proto.getMaxRateRise().getValue());
        if (proto.hasEfieldPeak()) b.eFieldPeak(proto.getEfieldPeak().getValue());
        if (proto.hasEfieldStatic()) b.eFieldStatic(proto.getEfieldStatic().getValue());
        if (proto.hasHardwareId()) b.hardwareID(proto.getHardwareId().getValue());
        b.measurementType(proto.getMeasurementType());
        if (proto.hasEstimatedDistance()) b.estimatedDistance(Distance.ofMeters(proto.getEstimatedDistance().getValue()));
        if (proto.hasCorrelationCoef()) b.correlationCoef(proto.getCorrelationCoef().getValue());
        if (proto.hasDelayTime()) b.delayTime(DeltaNanos.ofProto(proto.getDelayTime()));
        if (proto.hasFitIndex()) b.fitIndex(proto.getFitIndex().getValue());
        if (proto.hasEstimatedTime()) b.estimatedTime(TimeNanos.ofProto(proto.getEstimatedTime()));
        if (proto.hasOnsetApplied()) b.isOnsetApplied(proto.getOnsetApplied().getValue());
        if (proto.hasOnsetCorrection()) b.onsetCorrection(DeltaNanos.ofProto(proto.getOnsetCorrection()));
        b.polarityType(proto.getPolarityType());
        if (proto.hasWaveform()) b.waveform(WaveformData.ofProto(proto.getWaveform()));
        if (proto.hasAlgorithmFlags()) b.algorithmFlags(proto.getAlgorithmFlags().getValue());
        // Unlike the other durations, which go through DeltaNanos.ofProto, this delay arrives as a
        // FloatValue holding seconds.
        if (proto.hasCommunicationsDelay()) {
            // rounds to nearest microseconds
            long micros = ((long)(proto.getCommunicationsDelay().getValue() * 1_000_000.0+0.5));
            long nanos = micros*1000l;
            b.communicationsDelay(DeltaNanos.ofNanos(nanos));
        }

        return b.build();
    }

    /**
     * Mirrors ofProto: each present Optional becomes its wrapper message, empty ones leave the
     * proto field unset, and the enums are always written. Time is always set because getTime has
     * a default and is never absent.
     */
    default SdOuterClass.Sd toProto() {
        var b = SdOuterClass.Sd.newBuilder();

        getSid().ifPresent(v -> b.setSid(Int32Value.of(v)));
        b.setModel(getSensorModel());
        getTimeResolution().ifPresent(v -> b.setTimeResolution(UInt32Value.of(v)));
        b.setTimeQuality(getTimeQuality());
        b.setTime(getTime().toProto());
        getAzimuth().ifPresent(v -> b.setAzimuth(FloatValue.of(v.getDegrees())));
        getElevationAngle().ifPresent(v -> b.setElevationAngle(FloatValue.of(v.getDegrees())));
        getMultiplicity().ifPresent(v -> b.setMultiplicity(Int32Value.of(v)));
        getSignal().ifPresent(v -> b.setSignal(FloatValue.of(v.getLLP())));
        isBad().ifPresent(v -> b.setBad(BoolValue.of(v)));
        isOverrange().ifPresent(v -> b.setOverrange(BoolValue.of(v)));
        isSimulated().ifPresent(v -> b.setSimulated(BoolValue.of(v)));
        b.setEventType(getEventType());
        isThreeD().ifPresent(v -> b.setThreeD(BoolValue.of(v)));
        getPeakToZero().ifPresent(v -> b.setPeakToZero(v.toProto()));
        getRiseTime().ifPresent(v -> b.setRiseTime(v.toProto()));
        getMaxRateRise().ifPresent(v -> b.setMaxRateRise(FloatValue.of(v)));
        getEFieldPeak().ifPresent(v -> b.setEfieldPeak(FloatValue.of(v)));
        getEFieldStatic().ifPresent(v -> b.setEfieldStatic(FloatValue.of(v)));
        getHardwareID().ifPresent(v -> b.setHardwareId(Int32Value.of(v)));
        b.setMeasurementType(getMeasurementType());
        getEstimatedDistance().ifPresent(v -> b.setEstimatedDistance(FloatValue.of(v.getMeters())));
        getCorrelationCoef().ifPresent(v -> b.setCorrelationCoef(FloatValue.of(v)));
        getDelayTime().ifPresent(v -> b.setDelayTime(v.toProto()));
        getFitIndex().ifPresent(v -> b.setFitIndex(Int32Value.of(v)));
        getEstimatedTime().ifPresent(v -> b.setEstimatedTime(v.toProto()));
        isOnsetApplied().ifPresent(v -> b.setOnsetApplied(BoolValue.of(v)));
        getOnsetCorrection().ifPresent(v -> b.setOnsetCorrection(v.toProto()));
        b.setPolarityType(getPolarityType());
        getWaveform().ifPresent(v -> b.setWaveform(v.toProto()));
        getAlgorithmFlags().ifPresent(v -> b.setAlgorithmFlags(Int64Value.of(v)));
        // getNanos is divided by 1e9f to give float seconds, the inverse of ofProto's conversion;
        // 13,000 ns is written as about 1.3e-5.
        getCommunicationsDelay().ifPresent(v -> b.setCommunicationsDelay(FloatValue.of(v.getNanos() / 1e9f)));

        return b.build();
    }

    /**
     * Like the other Optional attributes, this is empty exactly when ofProto found no wrapper, and
     * toProto then leaves the proto field unset.
     */
    Optional<Integer> getSid();

    /**
     * Used whenever the builder is not given a model; ofProto and ofRandom always give one, so
     * this applies to builders filled elsewhere.
     */
    @Value.Default default SensorModelOuterClass.SensorModel getSensorModel() { return SensorModelOuterClass.SensorModel.SENSOR_MODEL_UNSPECIFIED; }

    Optional<Integer> getTimeResolution();

    @Value.Default default TimeQualityOuterClass.TimeQuality getTimeQuality() { return TimeQualityOuterClass.TimeQuality.TIME_QUALITY_UNSPECIFIED; }

    /**
     * Overrides the TimeRecord accessor with a default of zero nanoseconds, so every Sd has a time
     * even when none was supplied.
     */
    @Override
    @Value.Default default TimeNanos getTime() { return TimeNanos.ofNanos(0L); }

    Optional<Angle> getAzimuth();

    Optional<Angle> getElevationAngle();

    Optional<Integer> getMultiplicity();

    Optional<SensorSignalStrength> getSignal();

    Optional<Boolean> isBad();

    Optional<Boolean> isOverrange();

    Optional<Boolean> isSimulated();

    @Value.Default default LightningClassificationOuterClass.LightningClassification getEventType() { return LightningClassificationOuterClass.LightningClassification.LIGHTNING_CLASSIFICATION_UNSPECIFIED; }

    Optional<Boolean> isThreeD();

    Optional<DeltaNanos> getPeakToZero();

    Optional<DeltaNanos> getRiseTime();

    Optional<Float> getMaxRateRise();

    Optional<Float> getEFieldPeak();

    Optional<Float> getEFieldStatic();

    Optional<Integer> getHardwareID();

    @Value.Default default MeasurementTypeOuterClass.MeasurementType getMeasurementType() { return MeasurementTypeOuterClass.MeasurementType.MEASUREMENT_TYPE_UNSPECIFIED; }

    Optional<Distance> getEstimatedDistance();

    Optional<Float> getCorrelationCoef();

    Optional<DeltaNanos> getDelayTime();

    Optional<Integer> getFitIndex();

    Optional<TimeNanos> getEstimatedTime();

    Optional<Boolean> isOnsetApplied();

    Optional<DeltaNanos> getOnsetCorrection();

    @Value.Default default PolarityTypeOuterClass.PolarityType getPolarityType() { return PolarityTypeOuterClass.PolarityType.POLARITY_TYPE_UNSPECIFIED; }

    Optional<WaveformData> getWaveform();

    Optional<Long> getAlgorithmFlags();

    /**
     * Held in nanoseconds here but carried in the proto as float seconds; values read through
     * ofProto are whole microseconds.
     */
    Optional<DeltaNanos> getCommunicationsDelay();

}
