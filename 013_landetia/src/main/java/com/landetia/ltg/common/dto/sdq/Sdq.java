/*
 * Holds one sensor's data-quality record for a lightning detection, with optional correction,
 * difference, weight and distance fields plus a timing mode and an event type. It builds records
 * from a protobuf message or from random values, and writes them back to protobuf through the
 * generated immutable builder. Derived values such as event time, reference azimuth, elevation and
 * signal, azimuth uncertainty and relative signal difference are computed on demand from pairs of
 * optional fields. Each derived value is empty unless every field it reads is present.
 */
package com.landetia.ltg.common.dto.sdq;

import com.google.protobuf.FloatValue;
import com.google.protobuf.UInt32Value;
import com.landetia.ltg.common.dto.units.Angle;
import com.landetia.ltg.common.dto.units.DeltaNanos;
import com.landetia.ltg.common.dto.units.Distance;
import com.landetia.ltg.common.dto.units.SensorSignalStrength;
import com.landetia.ltg.common.dto.units.SourceSignalStrength;
import com.landetia.ltg.common.dto.units.Speed;
import com.landetia.ltg.common.dto.units.TimeNanos;
import com.landetia.protobuf.ltg.sdq.SdqOuterClass;
import com.landetia.protobuf.ltg.types.LightningClassificationOuterClass;
import com.landetia.protobuf.ltg.types.TimingModeOuterClass;

import java.time.Instant;
import java.util.Optional;
import java.util.Random;

import org.immutables.value.Value;

/**
 * Immutables generates ImmutableSdq from this interface; the static factories below fill its
 * builder, and each Optional getter may be left unset there.
 */
@Value.Immutable
public interface Sdq {

  /**
   * Each optional field is set on a coin flip from r, but timeCorrected and timeDOverC use the
   * wall clock, so one seed does not give identical records. The angleFlipped field is never set
   * here.
   */
  static Sdq ofRandom(Random r) {
    var builder = ImmutableSdq.builder();
    if (r.nextBoolean()) {
      builder.rejectCode(RejectCodes.ofRandom(r));
    }
    if (r.nextBoolean()) {
      builder.infoUsed(Usage.ofRandom(r));
    }
    if (r.nextBoolean()) {
      builder.infoProvided(Usage.ofRandom(r));
    }
    if (r.nextBoolean()) {
      builder.infoConsistent(Usage.ofRandom(r));
    }
    if (r.nextBoolean()) {
      builder.timeCorrected(TimeNanos.ofInstant(Instant.now()));
    }
    if (r.nextBoolean()) {
      // The nanosecond delta falls between 0 and 999,999,998, since the bound of nextInt is
      // exclusive.
      builder.timeDifference(DeltaNanos.ofNanos(r.nextInt(999_999_999)));
    }
    if (r.nextBoolean()) {
      // Centring nextFloat on zero and scaling by 360 gives degrees in [-180, 180); the elevation
      // fields below use 180, which gives [-90, 90).
      builder.azimuthCorrected(Angle.ofDegrees((r.nextFloat() - 0.5f) * 360.0f));
    }
    if (r.nextBoolean()) {
      builder.azimuthDifference(Angle.ofDegrees((r.nextFloat() - 0.5f) * 360.0f));
    }
    if (r.nextBoolean()) {
      // The signal values fall in [-500,000, 500,000) LLP, and the distances below fall in [0,
      // 20,000,000) metres.
      builder.signalCorrected(SensorSignalStrength.ofLLP((r.nextFloat() - 0.5f) * 1e6f));
    }
    if (r.nextBoolean()) {
      builder.signalDifference(SourceSignalStrength.ofLLP((r.nextFloat() - 0.5f) * 1e6f));
    }
    if (r.nextBoolean()) {
      builder.signalRangeNormalized(SourceSignalStrength.ofLLP((r.nextFloat() - 0.5f) * 1e6f));
    }
    if (r.nextBoolean()) {
      builder.distance(Distance.ofMeters(r.nextFloat() * 20e6f));
    }
    if (r.nextBoolean()) {
      builder.azimuthWeight(r.nextFloat() * 1000.0f);
    }
    if (r.nextBoolean()) {
      builder.terminatorDistance(Distance.ofMeters(r.nextFloat() * 20e6f));
    }
    if (r.nextBoolean()) {
      builder.timeDOverC(TimeNanos.ofInstant(Instant.now()));
    }
    // The timing mode and event type are always set, from enum numbers 0 to 6 and 0 to 8
    // respectively.
    builder.timingMode(TimingModeOuterClass.TimingMode.forNumber(r.nextInt(7)));
    builder.eventType(
        LightningClassificationOuterClass.LightningClassification.forNumber(r.nextInt(9)));
    if (r.nextBoolean()) {
      builder.elevationAngleCorrected(Angle.ofDegrees((r.nextFloat() - 0.5f) * 180.0f));
    }
    if (r.nextBoolean()) {
      builder.elevationAngleDifference(Angle.ofDegrees((r.nextFloat() - 0.5f) * 180.0f));
    }
    if (r.nextBoolean()) {
      builder.timeSigma(DeltaNanos.ofNanos(r.nextInt(999_999_999)));
    }
    if (r.nextBoolean()) {
      builder.probabilityIc(r.nextFloat());
    }
    if (r.nextBoolean()) {
      builder.vlfExtended(Optional.of(SdqVlf.ofRandom(r)));
    }
    return builder.build();
  }

  // proto
  static Sdq ofProto(SdqOuterClass.Sdq proto) {
    // Each field is copied only when its has-check is true, so a field absent from the message
    // stays empty here instead of taking the protobuf default.
    var builder = ImmutableSdq.builder();
    if (proto.hasRejectCode()) {
      builder.rejectCode(RejectCodes.ofProto(proto.getRejectCode()));
    }
    if (proto.hasInfoUsed()) {
      builder.infoUsed(Usage.ofProto(proto.getInfoUsed()));
    }
    if (proto.hasInfoProvided()) {
      builder.infoProvided(Usage.ofProto(proto.getInfoProvided()));
    }
    if (proto.hasInfoConsistent()) {
      builder.infoConsistent(Usage.ofProto(proto.getInfoConsistent()));
    }
    if (proto.hasTimeCorrected()) {
      builder.timeCorrected(TimeNanos.ofProto(proto.getTimeCorrected()));
    }
    if (proto.hasTimeDifference()) {
      builder.timeDifference(DeltaNanos.ofProto(proto.getTimeDifference()));
    }
    if (proto.hasAzimuthCorrected()) {
      builder.azimuthCorrected(Angle.ofDegrees(proto.getAzimuthCorrected().getValue()));
    }
    if (proto.hasAzimuthDifference()) {
      builder.azimuthDifference(Angle.ofDegrees(proto.getAzimuthDifference().getValue()));
    }
    if (proto.hasSignalCorrected()) {
      builder.signalCorrected(SensorSignalStrength.ofLLP((proto.getSignalCorrected().getValue())));
    }
    if (proto.hasSignalDifference()) {
      builder.signalDifference(
          SourceSignalStrength.ofLLP((proto.getSignalDifference().getValue())));
    }
    if (proto.hasSignalRn()) {
      builder.signalRangeNormalized(SourceSignalStrength.ofLLP((proto.getSignalRn().getValue())));
    }
    if (proto.hasDistance()) {
      builder.distance(Distance.ofProto(proto.getDistance()));
    }
    if (proto.hasAzimuthWeight()) {
      builder.azimuthWeight((proto.getAzimuthWeight().getValue()));
    }
    if (proto.hasTerminatorDistance()) {
      builder.terminatorDistance(Distance.ofProto(proto.getTerminatorDistance()));
    }
    if (proto.hasTimeDOverC()) {
      builder.timeDOverC(TimeNanos.ofProto(proto.getTimeDOverC()));
    }
    if (proto.hasAngleFlipped()) {
      // Narrowing to byte keeps only the low 8 bits, so a uint32 of 300 becomes 44.
      var angleFlipped = (byte) proto.getAngleFlipped().getValue();
      var vlfExtendedOptional = SdqVlf.ofPackedByte(angleFlipped);
      // When the packed byte decodes to a VLF extension, the record stores it as vlfExtended and
      // leaves angleFlipped empty; only a byte that does not decode is kept raw.
      if (vlfExtendedOptional.isPresent()) {
        builder.vlfExtended(vlfExtendedOptional.get());
      } else {
        builder.angleFlipped(angleFlipped);
      }
    }
    // The enums carry no presence check, so they are always copied, including their zero value.
    builder.timingMode(proto.getTimingMode());
    builder.eventType(proto.getEventType());
    if (proto.hasElevationAngleCorrected()) {
      builder.elevationAngleCorrected(Angle.ofDegrees(proto.getElevationAngleCorrected().getValue()));
    }
    if (proto.hasElevationAngleDifference()) {
      builder.elevationAngleDifference(
          Angle.ofDegrees(proto.getElevationAngleDifference().getValue()));
    }
    if (proto.hasTimeSigma()) {
      builder.timeSigma(DeltaNanos.ofProto(proto.getTimeSigma()));
    }
    if (proto.hasProbabilityIc()) {
      builder.probabilityIc(proto.getProbabilityIc().getValue());
    }
    // This step runs after the packed-byte step, so when a message carries both, this call is the
    // last to set vlfExtended.
    if (proto.hasVlfExtended()) {
      builder.vlfExtended(Optional.of(SdqVlf.ofProto(proto.getVlfExtended())));
    }
    return builder.build();
  }

  /**
   * Only present fields are set on the message, so reading it back with ofProto restores the same
   * set of present fields. A VLF extension that came from the packed byte is written out as
   * vlfExtended.
   */
  default SdqOuterClass.Sdq toProto() {
    var builder = SdqOuterClass.Sdq.newBuilder();
    getRejectCode().ifPresent(v -> builder.setRejectCode(v.toProto()));
    getInfoUsed().ifPresent(v -> builder.setInfoUsed(v.toProto()));
    getInfoProvided().ifPresent(v -> builder.setInfoProvided(v.toProto()));
    getInfoConsistent().ifPresent(v -> builder.setInfoConsistent(v.toProto()));
    getTimeCorrected().ifPresent(v -> builder.setTimeCorrected(v.toProto()));
    getTimeDifference().ifPresent(v -> builder.setTimeDifference(v.toProto()));
    // Angles are written in degrees and signals in LLP, the same units ofProto reads them back in.
    getAzimuthCorrected().ifPresent(v -> builder.setAzimuthCorrected(FloatValue.of(v.getDegrees())));
    getAzimuthDifference().ifPresent(v -> builder.setAzimuthDifference(FloatValue.of(v.getDegrees())));
    getSignalCorrected().ifPresent(v -> builder.setSignalCorrected(FloatValue.of(v.getLLP())));
    getSignalDifference().ifPresent(v -> builder.setSignalDifference(FloatValue.of(v.getLLP())));
    getSignalRangeNormalized().ifPresent(v -> builder.setSignalRn(FloatValue.of(v.getLLP())));
    getDistance().ifPresent(v -> builder.setDistance(v.toProto()));
    getAzimuthWeight().ifPresent(v -> builder.setAzimuthWeight(FloatValue.of(v)));
    getTerminatorDistance().ifPresent(v -> builder.setTerminatorDistance(v.toProto()));
    getTimeDOverC().ifPresent(v -> builder.setTimeDOverC(v.toProto()));
    // The byte is written unsigned, so a byte of -1 is written as uint32 255; ofProto casts it
    // back to -1. A value decoded from the packed byte is written under vlfExtended here, not
    // under angleFlipped.
    getAngleFlipped().ifPresent(v -> builder.setAngleFlipped(UInt32Value.of(Byte.toUnsignedInt(v))));
    // The timing mode and event type are always written, so an unset value in the record goes out
    // as its UNSPECIFIED default.
    builder.setTimingMode(getTimingMode());
    builder.setEventType(getEventType());
    getElevationAngleCorrected().ifPresent(v -> builder.setElevationAngleCorrected(FloatValue.of(v.getDegrees())));
    getElevationAngleDifference().ifPresent(v -> builder.setElevationAngleDifference(FloatValue.of(v.getDegrees())));
    getTimeSigma().ifPresent(v -> builder.setTimeSigma(v.toProto()));
    getProbabilityIc().ifPresent(v -> builder.setProbabilityIc(FloatValue.of(v)));
    getVlfExtended().ifPresent(v -> builder.setVlfExtended(v.toProto()));
    return builder.build();
  }

  Optional<RejectCodes> getRejectCode();

  Optional<Usage> getInfoUsed();

  Optional<Usage> getInfoProvided();

  Optional<Usage> getInfoConsistent();

  Optional<TimeNanos> getTimeCorrected();

  Optional<DeltaNanos> getTimeDifference();

  Optional<Angle> getAzimuthCorrected();

  Optional<Angle> getAzimuthDifference();

  Optional<SensorSignalStrength> getSignalCorrected();

  Optional<SourceSignalStrength> getSignalDifference();

  Optional<SourceSignalStrength> getSignalRangeNormalized();

  Optional<Distance> getDistance();

  Optional<Float> getAzimuthWeight();

  Optional<Distance> getTerminatorDistance();

  Optional<TimeNanos> getTimeDOverC();

  /**
   * Returns the timeDOverC value unchanged under a second name.
   */
  default Optional<TimeNanos> getArrivalTimeV() {
    return getTimeDOverC();
  }

  Optional<Byte> getAngleFlipped();

  /**
   * Immutables uses this value only when the builder is not given a timing mode; both factories
   * here always give one.
   */
  @Value.Default
  default TimingModeOuterClass.TimingMode getTimingMode() {
    return TimingModeOuterClass.TimingMode.TIMING_MODE_UNSPECIFIED;
  }

  @Value.Default
  default LightningClassificationOuterClass.LightningClassification getEventType() {
    return LightningClassificationOuterClass.LightningClassification.LIGHTNING_CLASSIFICATION_UNSPECIFIED;
  }

  Optional<Angle> getElevationAngleCorrected();

  Optional<Angle> getElevationAngleDifference();

  Optional<DeltaNanos> getTimeSigma();

  Optional<Float> getProbabilityIc();

  Optional<SdqVlf> getVlfExtended();

  /**
   * Computes event time in nanoseconds as timeCorrected minus the flight time over distance at the
   * given speed, minus timeDifference. For example, 1,000,000 − 300,000 − 50,000 gives 650,000.
   * The result is empty if any of the three fields is missing.
   */
  default Optional<TimeNanos> getEventTime(Speed speed) {
    return getTimeCorrected()
        .flatMap(
            timeCorrected ->
                getDistance()
                    .flatMap(
                        distance ->
                            getTimeDifference()
                                .flatMap(
                                    timeDifference -> {
                                      // Plain long subtraction with no overflow check.
                                      long eventTime =
                                          timeCorrected.getNanos()
                                              - speed.getFlightTime(distance).getNanos()
                                              - timeDifference.getNanos();
                                      return Optional.of(TimeNanos.ofNanos(eventTime));
                                    })));
  }

  /**
   * Same as getEventTime but without subtracting timeDifference, so only timeCorrected and
   * distance are needed.
   */
  default Optional<TimeNanos> getProjectedEventTime(Speed speed) {
    return getTimeCorrected()
        .flatMap(
            timeCorrected ->
                getDistance()
                    .flatMap(
                        distance ->
                            Optional.of(
                                TimeNanos.ofNanos(
                                    timeCorrected.getNanos()
                                        - speed.getFlightTime(distance).getNanos()))));
  }

  /**
   * Subtracts the azimuth difference from the corrected azimuth, so a corrected 30° with a
   * difference of 5° gives 25°. The lambda does not wrap the result into any range.
   */
  default Optional<Angle> getReferenceAzimuth() {
    return getAzimuthCorrected()
        .flatMap(
            azimuthCorrected ->
                getAzimuthDifference()
                    .flatMap(
                        azimuthDifference -> {
                          return Optional.of(
                              Angle.apply(azimuthCorrected, azimuthDifference, (a, b) -> (a - b)));
                        }));
  }

  /**
   * Derives the uncertainty as 1 / sqrt(weight) in radians, so a weight of 4 gives 0.5 rad. A
   * weight of 0 gives infinity and a negative weight gives NaN.
   */
  default Optional<Angle> getAzimuthUncertainty() {
    return getAzimuthWeight()
        .flatMap(
            azimuthWeight -> {
              return Optional.of(
                  Angle.ofRadians((float) (1.0 / Math.sqrt(azimuthWeight.floatValue()))));
            });
  }

  /**
   * Adds the signal difference back onto the range-normalised signal, so 100 plus 20 gives 120.
   */
  default Optional<SourceSignalStrength> getReferenceSignalRangeNormalized() {
    return getSignalRangeNormalized()
        .flatMap(
            signalRangeNormalized ->
                getSignalDifference()
                    .flatMap(
                        signalDifference -> {
                          return Optional.of(
                              SourceSignalStrength.apply(
                                  signalRangeNormalized, signalDifference, Float::sum));
                        }));
  }

  /**
   * Divides the signal difference in amps by the reference signal from
   * getReferenceSignalRangeNormalized; a 2 A difference over an 8 A reference gives 0.25. The
   * division is float, so a zero reference gives infinity or NaN.
   */
  default Optional<Float> getRelativeSignalDifference() {
    return getReferenceSignalRangeNormalized()
        .flatMap(
            referenceSignalRangeNormalized ->
                getSignalDifference()
                    .flatMap(
                        (signalDifference) -> {
                          return Optional.of(
                              signalDifference.getAmps() / referenceSignalRangeNormalized.getAmps());
                        }));
  }

  /**
   * Depends only on whether a terminator distance is present, not on its value.
   */
  default boolean isTerminatorOnPath() {
    return getTerminatorDistance().isPresent();
  }

  /**
   * Subtracts the elevation difference from the corrected elevation, in the same way
   * getReferenceAzimuth does for azimuth.
   */
  default Optional<Angle> getReferenceElevationAngle() {
    return getElevationAngleCorrected()
        .flatMap(
            elevationAngleCorrected ->
                getElevationAngleDifference()
                    .flatMap(
                        elevationDifference -> {
                          return Optional.of(
                              Angle.apply(
                                  elevationAngleCorrected, elevationDifference, (a, b) -> (a - b)));
                        }));
  }
}
