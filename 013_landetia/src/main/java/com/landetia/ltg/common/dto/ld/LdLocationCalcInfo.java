package com.landetia.ltg.common.dto.ld;

import com.google.protobuf.BoolValue;
import com.landetia.protobuf.ltg.ld.LdLocationCalcInfoOuterClass;

import java.util.Optional;
import java.util.Random;

import org.immutables.value.Value;

/**
 * Information on how the fusion server used the sensor information to compute a location.
 */
@Value.Immutable
public interface LdLocationCalcInfo {

  /**
   * Test builder: each flag is independently absent half the time, and otherwise true or false.
   */
  static LdLocationCalcInfo ofRandom(final Random r) {
    final ImmutableLdLocationCalcInfo.Builder builder = ImmutableLdLocationCalcInfo.builder();

    if (r.nextBoolean()) {
      builder.isAngleUsed(r.nextBoolean());
    }
    if (r.nextBoolean()) {
      builder.isTimeUsed(r.nextBoolean());
    }
    if (r.nextBoolean()) {
      builder.isSignalUsed(r.nextBoolean());
    }

    // The three start flags are drawn on their own, so more than one of them may come out true.
    if (r.nextBoolean()) {
      builder.isTriangulateStart(r.nextBoolean());
    }
    if (r.nextBoolean()) {
      builder.isBaselineStart(r.nextBoolean());
    }
    if (r.nextBoolean()) {
      builder.isHyperbolicStart(r.nextBoolean());
    }

    return builder.build();
  }

  /**
   * Each flag has three states. A BoolValue wrapper keeps "not set" apart from false, so only
   * hasX() decides presence, and an explicit false stays false.
   */
  static LdLocationCalcInfo ofProto(final LdLocationCalcInfoOuterClass.LdLocationCalcInfo proto) {
    final ImmutableLdLocationCalcInfo.Builder builder = ImmutableLdLocationCalcInfo.builder();

    if (proto.hasAngleUsed()) {
      builder.isAngleUsed(proto.getAngleUsed().getValue());
    }
    if (proto.hasTimeUsed()) {
      builder.isTimeUsed(proto.getTimeUsed().getValue());
    }
    if (proto.hasSignalUsed()) {
      builder.isSignalUsed(proto.getSignalUsed().getValue());
    }

    if (proto.hasTriangulateStart()) {
      builder.isTriangulateStart(proto.getTriangulateStart().getValue());
    }
    if (proto.hasBaselineStart()) {
      builder.isBaselineStart(proto.getBaselineStart().getValue());
    }
    if (proto.hasHyperbolicStart()) {
      builder.isHyperbolicStart(proto.getHyperbolicStart().getValue());
    }

    return builder.build();
  }

  /**
   * Writes only the present flags, so an absent flag stays unset in the proto and reads back as
   * empty through ofProto. Field names match ofProto one to one.
   */
  default LdLocationCalcInfoOuterClass.LdLocationCalcInfo toProto() {
    final LdLocationCalcInfoOuterClass.LdLocationCalcInfo.Builder builder =
      LdLocationCalcInfoOuterClass.LdLocationCalcInfo.newBuilder();

    isAngleUsed().ifPresent(v -> builder.setAngleUsed(BoolValue.of(v)));
    isTimeUsed().ifPresent(v -> builder.setTimeUsed(BoolValue.of(v)));
    isSignalUsed().ifPresent(v -> builder.setSignalUsed(BoolValue.of(v)));

    isTriangulateStart().ifPresent(v -> builder.setTriangulateStart(BoolValue.of(v)));
    isBaselineStart().ifPresent(v -> builder.setBaselineStart(BoolValue.of(v)));
    isHyperbolicStart().ifPresent(v -> builder.setHyperbolicStart(BoolValue.of(v)));

    return builder.build();
  }

  /**
   * If the location solution was computed with the angle.
   */
  Optional<Boolean> isAngleUsed();

  /**
   * If the time difference of arrival group solution was used.
   */
  Optional<Boolean> isTimeUsed();

  /**
   * If the sensor signal strength was included in the location solution.
   */
  Optional<Boolean> isSignalUsed();

  /**
   * If this detection was the start of a Triangulation workload.
   */
  Optional<Boolean> isTriangulateStart();

  /**
   * If this detection was the start of a Baseline workload.
   */
  Optional<Boolean> isBaselineStart();

  /**
   * If this detection was the start of a Hyperbolic workload.
   */
  Optional<Boolean> isHyperbolicStart();

}
