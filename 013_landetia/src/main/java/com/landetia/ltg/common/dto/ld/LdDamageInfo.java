/*
 * Holds the optional energy and continuing-current measures of one detection. Each measure is an
 * Optional, so an absent value and a zero stay distinct. ofProto copies the protobuf wrapper
 * fields that hasX reports as set. toProto wraps present values in FloatValue, Int32Value,
 * Int64Value or BoolValue. The message uses shorter names such as ccDuration and probAnyCc.
 * ofRandom fills a random subset of fields within fixed ranges.
 */
package com.landetia.ltg.common.dto.ld;

import com.google.protobuf.BoolValue;
import com.google.protobuf.FloatValue;
import com.google.protobuf.Int32Value;
import com.google.protobuf.Int64Value;
import com.landetia.protobuf.ltg.ld.LdDamageInfoOuterClass;

import java.util.Optional;
import java.util.Random;

import org.immutables.value.Value;

/**
 * Electrical energy information of this detection.
 * <p>
 * The values can be used to grade a lightning strike into low vs. high impact. </p>
 */
@Value.Immutable
public interface LdDamageInfo {

  /**
   * Each drawn field is included with probability one half through its own nextBoolean. The two
   * percentile fields and the peak current sum are not drawn, so random instances leave them
   * empty.
   */
  static LdDamageInfo ofRandom(final Random r) {
    final ImmutableLdDamageInfo.Builder builder = ImmutableLdDamageInfo.builder();

    // Duration is uniform in [0, 1000); a draw of 0.25 gives 250.
    final float MAX_CC_DURATION = 1000f;
    if (r.nextBoolean()) {
      builder.continuingCurrentDuration(r.nextFloat() * MAX_CC_DURATION);
    }
    if (r.nextBoolean()) {
      builder.isContinuingCurrent(r.nextBoolean());
    }

    if (r.nextBoolean()) {
      builder.isGroundStrikePointStart(r.nextBoolean());
    }

    // Ground strike point counts run from 0 to 999.
    final int MAX_NUM_GROUND_STRIKE_POINTS = 1000;
    if (r.nextBoolean()) {
      builder.numGroundStrikePts(r.nextInt(MAX_NUM_GROUND_STRIKE_POINTS));
    }

    // This cap is shared by total impulse charge and continuing current charge, both uniform in
    // [0, 1000).
    final float MAX_TOTAL_CHARGE = 1000f;
    if (r.nextBoolean()) {
      builder.totalImpulseCharge(r.nextFloat() * MAX_TOTAL_CHARGE);
    }
    if (r.nextBoolean()) {
      // Subtracts 1 and then takes the absolute value: a draw of 5 gives 4, and a draw of -5 gives
      // 6.
      builder.groundStrikePtId(Math.abs(r.nextLong() - 1));
    }
    if (r.nextBoolean()) {
      // Any int, negative included, unlike the bounded counts above.
      builder.numStrokesInStrike(r.nextInt());
    }

    // This cap is shared by both specific-energy fields; a draw of 0.5 gives 5,000,000.
    final float MAX_SPECIFIC_ENERGY = 10_000_000f;
    if (r.nextBoolean()) {
      builder.totalImpulseSpecificEnergy(r.nextFloat() * MAX_SPECIFIC_ENERGY);
    }
    if (r.nextBoolean()) {
      builder.continuingCurrentCharge(r.nextFloat() * MAX_TOTAL_CHARGE);
    }
    if (r.nextBoolean()) {
      builder.continuingCurrentSpecificEnergy(r.nextFloat() * MAX_SPECIFIC_ENERGY);
    }
    if (r.nextBoolean()) {
      // Both probabilities come straight from nextFloat, so they lie in [0, 1).
      builder.probabilityAnyContinuingCurrent(r.nextFloat());
    }
    if (r.nextBoolean()) {
      builder.probabilityLongContinuingCurrent(r.nextFloat());
    }

    return builder.build();
  }

  static LdDamageInfo ofProto(final LdDamageInfoOuterClass.LdDamageInfo proto) {
    final ImmutableLdDamageInfo.Builder builder = ImmutableLdDamageInfo.builder();

    // A present wrapper holding 0 still yields a present Optional of 0, which keeps it apart from
    // an unset field.
    if (proto.hasCcDuration()) {
      builder.continuingCurrentDuration(proto.getCcDuration().getValue());
    }
    if (proto.hasContinuingCurrent()) {
      builder.isContinuingCurrent(proto.getContinuingCurrent().getValue());
    }
    if (proto.hasGroundStrikePtStart()) {
      builder.isGroundStrikePointStart(proto.getGroundStrikePtStart().getValue());
    }
    if (proto.hasNumGroundStrikePts()) {
      builder.numGroundStrikePts(proto.getNumGroundStrikePts().getValue());
    }
    if (proto.hasTotalImpulseCharge()) {
      builder.totalImpulseCharge(proto.getTotalImpulseCharge().getValue());
    }
    if (proto.hasGroundStrikePtId()) {
      builder.groundStrikePtId(proto.getGroundStrikePtId().getValue());
    }
    if (proto.hasNumStrokesInStrike()) {
      builder.numStrokesInStrike(proto.getNumStrokesInStrike().getValue());
    }
    if (proto.hasTotalImpulseSpecificEnergy()) {
      builder.totalImpulseSpecificEnergy(proto.getTotalImpulseSpecificEnergy().getValue());
    }
    if (proto.hasCcCharge()) {
      builder.continuingCurrentCharge(proto.getCcCharge().getValue());
    }
    if (proto.hasCcSpecificEnergy()) {
      builder.continuingCurrentSpecificEnergy(proto.getCcSpecificEnergy().getValue());
    }
    if (proto.hasProbAnyCc()) {
      builder.probabilityAnyContinuingCurrent(proto.getProbAnyCc().getValue());
    }
    if (proto.hasProbLongCc()) {
      builder.probabilityLongContinuingCurrent(proto.getProbLongCc().getValue());
    }
    if (proto.hasImpulseChargePctl()) {
      builder.impulseChargePercentile(proto.getImpulseChargePctl().getValue());
    }
    if (proto.hasImpulseSpecificEnergyPctl()) {
      builder.impulseSpecificEnergyPercentile(proto.getImpulseSpecificEnergyPctl().getValue());
    }

    return builder.build();
  }

  /**
   * An empty Optional leaves its wrapper unset, and ofProto reads that back as an empty Optional.
   */
  default LdDamageInfoOuterClass.LdDamageInfo toProto() {
    final LdDamageInfoOuterClass.LdDamageInfo.Builder builder = LdDamageInfoOuterClass.LdDamageInfo.newBuilder();

    getContinuingCurrentDuration().ifPresent(v -> builder.setCcDuration(FloatValue.of(v)));
    isContinuingCurrent().ifPresent(v -> builder.setContinuingCurrent(BoolValue.of(v)));
    isGroundStrikePointStart().ifPresent(v -> builder.setGroundStrikePtStart(BoolValue.of(v)));
    getNumGroundStrikePts().ifPresent(v -> builder.setNumGroundStrikePts(Int32Value.of(v)));
    getTotalImpulseCharge().ifPresent(v -> builder.setTotalImpulseCharge(FloatValue.of(v)));
    getGroundStrikePtId().ifPresent(v -> builder.setGroundStrikePtId(Int64Value.of(v)));
    getNumStrokesInStrike().ifPresent(v -> builder.setNumStrokesInStrike(Int32Value.of(v)));
    getTotalImpulseSpecificEnergy().ifPresent(v -> builder.setTotalImpulseSpecificEnergy(FloatValue.of(v)));
    getContinuingCurrentCharge().ifPresent(v -> builder.setCcCharge(FloatValue.of(v)));
    getContinuingCurrentSpecificEnergy().ifPresent(v -> builder.setCcSpecificEnergy(FloatValue.of(v)));
    getProbabilityAnyContinuingCurrent().ifPresent(v -> builder.setProbAnyCc(FloatValue.of(v)));
    getProbabilityLongContinuingCurrent().ifPresent(v -> builder.setProbLongCc(FloatValue.of(v)));
    getImpulseChargePercentile().ifPresent(v -> builder.setImpulseChargePctl(FloatValue.of(v)));
    getImpulseSpecificEnergyPercentile().ifPresent(v -> builder.setImpulseSpecificEnergyPctl(FloatValue.of(v)));

    return builder.build();
  }

  /**
   * Continuing Current duration.
   */
  Optional<Float> getContinuingCurrentDuration();

  /**
   * Whether this is a continuing current.
   */
  Optional<Boolean> isContinuingCurrent();

  /**
   * Whether this is the start of the strike point.
   */
  Optional<Boolean> isGroundStrikePointStart();

  /**
   * The number of ground strike points.
   */
  Optional<Integer> getNumGroundStrikePts();

  /**
   * The sum of all charge in this cluster.
   */
  Optional<Float> getTotalImpulseCharge();

  /**
   * Can relate a stroke to a cluster.
   */
  Optional<Long> getGroundStrikePtId();

  /**
   * The number of strokes in the flash.
   */
  Optional<Integer> getNumStrokesInStrike();

  /**
   * The impulse energy integrated during a strike.
   */
  Optional<Float> getTotalImpulseSpecificEnergy();

  /**
   * The sum of Continuing Current Charge.
   */
  Optional<Float> getContinuingCurrentCharge();

  /**
   * The sum of Continuing Current Energy.
   */
  Optional<Float> getContinuingCurrentSpecificEnergy();

  /**
   * The probability the detection is a CC.
   */
  Optional<Float> getProbabilityAnyContinuingCurrent();

  /**
   * The probability the detection is a long CC.
   */
  Optional<Float> getProbabilityLongContinuingCurrent();

  /**
   * The sum of the peak current.
   */
  Optional<Float> getPeakCurrentMagnitudeSum();

  /**
   * The percentile of the impulse charge.
   */
  Optional<Float> getImpulseChargePercentile();

  /**
   * The percentile of the impulse specific energy.
   */
  Optional<Float> getImpulseSpecificEnergyPercentile();
}
