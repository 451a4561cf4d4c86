/*
 * Holds one sensor message's quality data in mutable form behind the Sdq read interface. Setters
 * write either into unit holders created with the object or into nullable fields. Getters return
 * an empty Optional until a holder is initialized or a field is non-null. Time, azimuth and
 * elevation differences are derived as a corrected value minus a reference, and the
 * range-normalized signal difference as a reference minus the signal. A difference can only be set
 * after its corrected value, and setting the corrected value again recomputes an existing
 * difference from the reference read back through the interface's getEventTime or getReference...
 * methods.
 */
package com.landetia.ltg.common.dto.sdq;

import com.landetia.ltg.common.dto.units.Angle;
import com.landetia.ltg.common.dto.units.DeltaNanos;
import com.landetia.ltg.common.dto.units.Distance;
import com.landetia.ltg.common.dto.units.ImmutableAngle;
import com.landetia.ltg.common.dto.units.ImmutableSourceSignalStrength;
import com.landetia.ltg.common.dto.units.ImmutableTimeNanos;
import com.landetia.ltg.common.dto.units.ModifiableAngle;
import com.landetia.ltg.common.dto.units.ModifiableDeltaNanos;
import com.landetia.ltg.common.dto.units.ModifiableDistance;
import com.landetia.ltg.common.dto.units.ModifiableSensorSignalStrength;
import com.landetia.ltg.common.dto.units.ModifiableSourceSignalStrength;
import com.landetia.ltg.common.dto.units.ModifiableTimeNanos;
import com.landetia.ltg.common.dto.units.SensorSignalStrength;
import com.landetia.ltg.common.dto.units.SourceSignalStrength;
import com.landetia.ltg.common.dto.units.Speed;
import com.landetia.ltg.common.dto.units.TimeNanos;
import com.landetia.protobuf.ltg.types.LightningClassificationOuterClass;
import com.landetia.protobuf.ltg.types.TimingModeOuterClass;

import java.util.Optional;

/**
 *  A mutable data type for holding data for a single sensor message.
 */
public final class SdqMutable implements Sdq {

  /**
   * The holders are final and reused, so each getter hands out the live holder rather than a copy,
   * and callers see later writes through it.
   */
  private final ModifiableRejectCodes rejectCodes = ModifiableRejectCodes.create();
  private final ModifiableUsage infoUsed = ModifiableUsage.create();
  private final ModifiableUsage infoProvided = ModifiableUsage.create();
  private final ModifiableUsage infoConsistent = ModifiableUsage.create();
  private final ModifiableTimeNanos timeCorrected = ModifiableTimeNanos.create();
  private final ModifiableDeltaNanos timeDifference = ModifiableDeltaNanos.create();
  private final ModifiableAngle azimuthCorrected = ModifiableAngle.create();
  private final ModifiableAngle azimuthDifference = ModifiableAngle.create();
  private final ModifiableSensorSignalStrength correctedSignal =
      ModifiableSensorSignalStrength.create();
  private final ModifiableSourceSignalStrength rangeNormSignal =
      ModifiableSourceSignalStrength.create();
  private final ModifiableSourceSignalStrength rangeNormSignalDifference =
      ModifiableSourceSignalStrength.create();
  private final ModifiableAngle elevationAngleCorrected = ModifiableAngle.create();
  private final ModifiableAngle elevationAngleDifference = ModifiableAngle.create();
  private final ModifiableDistance distance = ModifiableDistance.create();
  private final ModifiableTimeNanos timeAveragedFeature = ModifiableTimeNanos.create();
  /**
   * These four stay null until their setters run, which is what makes their getters return empty.
   */
  private Float azimuthWeight = null;
  private Distance terminatorDistance = null;
  private Float probabilityIc = null;
  private DeltaNanos timeSigma = null;

  private TimingModeOuterClass.TimingMode timingMode;
  private LightningClassificationOuterClass.LightningClassification eventType;
  private final ModifiableSdqVlf sdqVlf = ModifiableSdqVlf.create();

  public static SdqMutable create() {
    return new SdqMutable();
  }

  /**
   * Timing mode and event type start as the UNSPECIFIED enum constants, so their getters never
   * return null unless a caller passes null to a setter.
   */
  private SdqMutable() {
    timingMode = TimingModeOuterClass.TimingMode.TIMING_MODE_UNSPECIFIED;
    eventType = LightningClassificationOuterClass.LightningClassification.LIGHTNING_CLASSIFICATION_UNSPECIFIED;
  }

  /**
   * Always present, even if no reject flag was ever set.
   */
  @Override
  public Optional<RejectCodes> getRejectCode() {
    return Optional.of(rejectCodes);
  }

  /**
   * Clears all five reject flags at once, marking the message as not rejected for any of these
   * reasons.
   */
  public void setRejectCodeOk() {
    rejectCodes.setIsIgnored(false);
    rejectCodes.setIsRecycled(false);
    rejectCodes.setIsNeverUse(false);
    rejectCodes.setIsTooClose(false);
    rejectCodes.setIsTooFar(false);
  }

  public void setRejectIgnored(final boolean isIgnored) {
    rejectCodes.setIsIgnored(isIgnored);
  }

  public void setRejectRecycled(final boolean isRecycled) {
    rejectCodes.setIsRecycled(isRecycled);
  }

  public void setRejectNeverUse(final boolean isNeverUse) {
    rejectCodes.setIsNeverUse(isNeverUse);
  }

  public void setRejectTooClose(final boolean isTooClose) {
    rejectCodes.setIsTooClose(isTooClose);
  }

  public void setRejectTooFar(final boolean isTooFar) {
    rejectCodes.setIsTooFar(isTooFar);
  }

  @Override
  public Optional<Usage> getInfoUsed() {
    return Optional.of(infoUsed);
  }

  /**
   * Each usage setter first clears isUnknown, because Usage defaults isUnknown to true and
   * isAllUsed reports false while it is set; setting any single flag therefore turns the whole
   * record from unknown to known.
   */
  public void setAzimuthUsed(final boolean isAzimuthUsed) {
    infoUsed.setIsUnknown(false);
    infoUsed.setIsAzimuthUsed(isAzimuthUsed);
  }

  public void setTimeUsed(final boolean isTimeUsed) {
    infoUsed.setIsUnknown(false);
    infoUsed.setIsTimeUsed(isTimeUsed);
  }

  public void setSignalUsed(final boolean isSignalUsed) {
    infoUsed.setIsUnknown(false);
    infoUsed.setIsSignalUsed(isSignalUsed);
  }

  /**
   * Runs the three setters in turn, so isUnknown ends up false even when isUsed is false.
   */
  public void setAllUsed(final boolean isUsed) {
    setAzimuthUsed(isUsed);
    setTimeUsed(isUsed);
    setSignalUsed(isUsed);
  }

  @Override
  public Optional<Usage> getInfoProvided() {
    return Optional.of(infoProvided);
  }

  /**
   * The provided and consistent records reuse Usage's azimuth, time and signal "used" slots to
   * hold provided and consistent flags.
   */
  public void setAzimuthProvided(final boolean isAzimuthProvided) {
    infoProvided.setIsUnknown(false);
    infoProvided.setIsAzimuthUsed(isAzimuthProvided);
  }

  public void setTimeProvided(final boolean isTimeProvided) {
    infoProvided.setIsUnknown(false);
    infoProvided.setIsTimeUsed(isTimeProvided);
  }

  public void setSignalProvided(final boolean isSignalProvided) {
    infoProvided.setIsUnknown(false);
    infoProvided.setIsSignalUsed(isSignalProvided);
  }

  public void setAllProvided(final boolean isProvided) {
    setAzimuthProvided(isProvided);
    setTimeProvided(isProvided);
    setSignalProvided(isProvided);
  }

  @Override
  public Optional<Usage> getInfoConsistent() {
    return Optional.of(infoConsistent);
  }

  public void setAzimuthConsistent(final boolean isAzimuthConsistent) {
    infoConsistent.setIsUnknown(false);
    infoConsistent.setIsAzimuthUsed(isAzimuthConsistent);
  }

  public void setTimeConsistent(final boolean isTimeConsistent) {
    infoConsistent.setIsUnknown(false);
    infoConsistent.setIsTimeUsed(isTimeConsistent);
  }

  public void setSignalConsistent(final boolean isSignalConsistent) {
    infoConsistent.setIsUnknown(false);
    infoConsistent.setIsSignalUsed(isSignalConsistent);
  }

  public void setAllConsistent(final boolean isConsistent) {
    setAzimuthConsistent(isConsistent);
    setTimeConsistent(isConsistent);
    setSignalConsistent(isConsistent);
  }

  /**
   * Empty until setTimeCorrected has stored nanoseconds into the holder.
   */
  @Override
  public Optional<TimeNanos> getTimeCorrected() {
    if (!timeCorrected.isInitialized()) {
      return Optional.empty();
    }
    return Optional.of(timeCorrected);
  }

  /**
   * If a time difference already exists, the event time it implies is read through
   * getEventTime(speed) and copied into an immutable value before the corrected time is
   * overwritten. That same event time is then fed to setEventTime, so the difference is rebuilt
   * around the new corrected time. Without this step, timeDifference would still be relative to
   * the old corrected time.
   */
  public void setTimeCorrected(final TimeNanos timeCorrected,
      final Speed speed) {
    final Optional<TimeNanos> eventTimeHolder;
    // nanosIsSet is the check here, so a first call with no prior difference just stores the
    // corrected time.
    if (timeDifference.nanosIsSet()) {
      eventTimeHolder = getEventTime(speed).flatMap(
          eventTime -> Optional.of(ImmutableTimeNanos.copyOf(eventTime)));
    } else {
      eventTimeHolder = Optional.empty();
    }
    this.timeCorrected.setNanos(timeCorrected.getNanos());
    eventTimeHolder.ifPresent(eventTime -> setEventTime(eventTime, speed));
  }

  @Override
  public Optional<DeltaNanos> getTimeDifference() {
    if (!timeDifference.isInitialized()) {
      return Optional.empty();
    }
    return Optional.of(timeDifference);
  }

  /**
   * Stores corrected time minus flight time over the current distance minus eventTime. For
   * example, corrected 1000 ns, flight time 300 ns and event 600 ns give 100 ns. This silently
   * does nothing if either the corrected time or the distance is still unset, so both must be set
   * first.
   */
  public void setEventTime(final TimeNanos eventTime,
      final Speed speed) {
    getTimeCorrected().ifPresent(timeCorr -> {
      getDistance().ifPresent(dist -> {
        timeDifference.setNanos(timeCorr.getNanos() - speed.getFlightTime(dist).getNanos() -
            eventTime.getNanos());
      });
    });
  }

  @Override
  public Optional<Angle> getAzimuthCorrected() {
    if (!azimuthCorrected.isInitialized()) {
      return Optional.empty();
    }
    return Optional.of(azimuthCorrected);
  }

  @Override
  public Optional<Angle> getAzimuthDifference() {
    if (!azimuthDifference.isInitialized()) {
      return Optional.empty();
    }
    return Optional.of(azimuthDifference);
  }

  /**
   * Same pattern as setTimeCorrected: an existing azimuth difference is turned back into its
   * reference through getReferenceAzimuth. That reference is snapshotted, the corrected azimuth is
   * replaced, and the difference is recomputed against the new value.
   */
  public void setAzimuthCorrected(final Angle azimuthCorrected) {
    final Optional<Angle> referenceAzimuthHolder;
    if (azimuthDifference.radiansIsSet()) {
      referenceAzimuthHolder = getReferenceAzimuth().flatMap(referenceAzimuth ->
          Optional.of(ImmutableAngle.copyOf(referenceAzimuth))
      );
    } else {
      referenceAzimuthHolder = Optional.empty();
    }
    this.azimuthCorrected.setRadians(azimuthCorrected.getRadians());
    referenceAzimuthHolder.ifPresent(this::setReferenceAzimuth);
  }

  /**
   * The difference is a plain subtraction in radians with no wrapping. For example, corrected 0.5
   * and reference 0.2 give 0.3. This is a no-op while the corrected azimuth is unset.
   */
  public void setReferenceAzimuth(final Angle azimuthReference) {
    getAzimuthCorrected().ifPresent(azimuthCorrectedValue -> {
      azimuthDifference.setRadians(azimuthCorrectedValue.getRadians() - azimuthReference
          .getRadians());
    });
  }

  @Override
  public Optional<SensorSignalStrength> getSignalCorrected() {
    if (!correctedSignal.isInitialized()) {
      return Optional.empty();
    }
    return Optional.of(correctedSignal);
  }

  public void setSignalCorrected(final SensorSignalStrength correctedSignal) {
    this.correctedSignal.setMilliVoltsPerMeter(correctedSignal.getMilliVoltsPerMeter());
  }

  @Override
  public Optional<SourceSignalStrength> getSignalDifference() {
    if (!rangeNormSignalDifference.isInitialized()) {
      return Optional.empty();
    }
    return Optional.of(rangeNormSignalDifference);
  }

  @Override
  public Optional<SourceSignalStrength> getSignalRangeNormalized() {
    if (!rangeNormSignal.isInitialized()) {
      return Optional.empty();
    }
    return Optional.of(rangeNormSignal);
  }

  /**
   * Keeps an existing signal difference consistent the same way, re-deriving its reference through
   * getReferenceSignalRangeNormalized before overwriting the signal.
   */
  public void setSignalRangeNormalized(final SourceSignalStrength signalRangeNormalized) {
    final Optional<SourceSignalStrength> signalRNReferenceHolder;
    if (rangeNormSignalDifference.ampsIsSet()) {
      signalRNReferenceHolder = getReferenceSignalRangeNormalized()
          .flatMap(signalRN -> Optional.of(ImmutableSourceSignalStrength.copyOf(signalRN)));
    } else {
      signalRNReferenceHolder = Optional.empty();
    }
    rangeNormSignal.setAmps(signalRangeNormalized.getAmps());
    signalRNReferenceHolder.ifPresent(this::setReferenceSignalRangeNormalized);
  }

  public void setReferenceSignalRangeNormalized(
      final SourceSignalStrength referenceSignalRangeNormalized) {
    getSignalRangeNormalized().ifPresent(signalRangeNormalized -> {
      // The order is reversed from the angle and time differences: reference minus signal. For
      // example, reference 30 A and signal 20 A give 10 A.
      rangeNormSignalDifference.setAmps(referenceSignalRangeNormalized.getAmps() -
          signalRangeNormalized.getAmps());
    });
  }

  @Override
  public Optional<Distance> getDistance() {
    if (!distance.isInitialized()) {
      return Optional.empty();
    }
    return Optional.of(distance);
  }

  /**
   * Changing the distance does not recompute an existing time difference; setEventTime has to be
   * called again for that.
   */
  public void setDistance(final Distance distance) {
    this.distance.setMeters(distance.getMeters());
  }

  @Override
  public Optional<Float> getAzimuthWeight() {
    return Optional.ofNullable(this.azimuthWeight);
  }

  /**
   * Package-private, unlike most setters here, so only code in this package can set the weight.
   */
  void setAzimuthWeight(final float azimuthWeight) {
    this.azimuthWeight = azimuthWeight;
  }

  @Override
  public Optional<Distance> getTerminatorDistance() {
    return Optional.ofNullable(this.terminatorDistance);
  }

  public void setTerminatorDistance(final Distance terminatorDistance) {
    this.terminatorDistance = terminatorDistance;
  }

  @Override
  public Optional<TimeNanos> getTimeDOverC() {
    if (!timeAveragedFeature.isInitialized()) {
      return Optional.empty();
    }
    return Optional.of(timeAveragedFeature);
  }

  /**
   * The arrival time is stored in the holder that getTimeDOverC reads.
   */
  public void setArrivalTimeV(final TimeNanos arrivalTimeV) {
    timeAveragedFeature.setNanos(arrivalTimeV.getNanos());
  }

  /**
   * This implementation never supplies a flipped-angle byte.
   */
  @Override
  public Optional<Byte> getAngleFlipped() {
    return Optional.empty();
  }

  @Override
  public TimingModeOuterClass.TimingMode getTimingMode() {
    return timingMode;
  }

  public void setTimingMode(final TimingModeOuterClass.TimingMode timingMode) {
    this.timingMode = timingMode;
  }

  @Override
  public LightningClassificationOuterClass.LightningClassification getEventType() {
    return eventType;
  }

  public void setEventType(final LightningClassificationOuterClass.LightningClassification eventType) {
    this.eventType = eventType;
  }

  @Override
  public Optional<Angle> getElevationAngleCorrected() {
    if (!elevationAngleCorrected.isInitialized()) {
      return Optional.empty();
    }
    return Optional.of(elevationAngleCorrected);
  }

  @Override
  public Optional<Angle> getElevationAngleDifference() {
    if (!elevationAngleDifference.isInitialized()) {
      return Optional.empty();
    }
    return Optional.of(elevationAngleDifference);
  }

  /**
   * Mirrors setAzimuthCorrected for elevation, preserving the reference implied by an existing
   * elevation difference.
   */
  public void setElevationAngleCorrected(final Angle elevationCorrected) {
    final Optional<Angle> referenceElevationHolder;
    if (elevationAngleDifference.radiansIsSet()) {
      referenceElevationHolder = getReferenceElevationAngle().flatMap(referenceElevation ->
          Optional.of(ImmutableAngle.copyOf(referenceElevation))
      );
    } else {
      referenceElevationHolder = Optional.empty();
    }
    elevationAngleCorrected.setRadians(elevationCorrected.getRadians());
    referenceElevationHolder.ifPresent(this::setReferenceElevationAngle);
  }

  public void setReferenceElevationAngle(final Angle elevationReference) {
    getElevationAngleCorrected().ifPresent(elevationCorrected -> {
      elevationAngleDifference.setRadians(elevationCorrected.getRadians() - elevationReference
          .getRadians());
    });
  }

  @Override
  public Optional<DeltaNanos> getTimeSigma() {
    return Optional.ofNullable(this.timeSigma);
  }

  public void setTimeSigma(final DeltaNanos timeSigma) {
    this.timeSigma = timeSigma;
  }

  @Override
  public Optional<Float> getProbabilityIc() {
    return Optional.ofNullable(this.probabilityIc);
  }

  public void setProbabilityIc(final float probabilityIc) {
    this.probabilityIc = probabilityIc;
  }

  /**
   * Empty when none of the six VLF fields has been set; setting any one of them makes the whole
   * VLF record present.
   */
  @Override
  public Optional<SdqVlf> getVlfExtended() {
    if (sdqVlf.isAllEmpty()) {
      return Optional.empty();
    }
    return Optional.of(sdqVlf);
  }

  public void setVlfIsLobeFormat(final boolean isLobeFormatUsed) {
    sdqVlf.setIsLobeFormat(isLobeFormatUsed);
  }

  public void setVlfLobeNumber(final byte lobeNumber) {
    sdqVlf.setLobeNumber(lobeNumber);
  }

  public void setVlfIsOriginalPolarityNegative(final boolean isOriginalPolarityNegative) {
    sdqVlf.setIsOriginalPolarityNegative(isOriginalPolarityNegative);
  }

  public void setVlfIsFinalPolarityNegative(final boolean isFinalPolarityNegative) {
    sdqVlf.setIsFinalPolarityNegative(isFinalPolarityNegative);
  }

  public void setVlfIsLooseTimingFeatureAveraged(final boolean isLooseTimingFeatureAveraged) {
    sdqVlf.setIsLooseTimingFeatureAveraged(isLooseTimingFeatureAveraged);
  }

  public void setVlfIsAmpPeak(final boolean isAmpPeak) {
    sdqVlf.setIsAmpPeak(isAmpPeak);
  }
}
