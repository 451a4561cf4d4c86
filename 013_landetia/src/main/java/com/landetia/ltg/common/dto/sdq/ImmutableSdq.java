package com.landetia.ltg.common.dto.sdq;

import com.landetia.ltg.common.dto.units.Angle;
import com.landetia.ltg.common.dto.units.DeltaNanos;
import com.landetia.ltg.common.dto.units.Distance;
import com.landetia.ltg.common.dto.units.SensorSignalStrength;
import com.landetia.ltg.common.dto.units.SourceSignalStrength;
import com.landetia.ltg.common.dto.units.TimeNanos;
import com.landetia.protobuf.ltg.types.LightningClassificationOuterClass.LightningClassification;
import com.landetia.protobuf.ltg.types.TimingModeOuterClass.TimingMode;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Immutable implementation of {@link Sdq}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableSdq.builder()}.
 * Use the static factory method to create immutable instances:
 * {@code ImmutableSdq.copyOf()}.
 */
@ParametersAreNonnullByDefault
@Immutable
public final class ImmutableSdq
    implements Sdq {
  /**
   * Every attribute except timingMode and eventType may be null, which means absent; the accessors
   * wrap these in Optional and never store an Optional.
   */
  @Nullable
  private final RejectCodes rejectCode;
  @Nullable
  private final Usage infoUsed;
  @Nullable
  private final Usage infoProvided;
  @Nullable
  private final Usage infoConsistent;
  @Nullable
  private final TimeNanos timeCorrected;
  @Nullable
  private final DeltaNanos timeDifference;
  @Nullable
  private final Angle azimuthCorrected;
  @Nullable
  private final Angle azimuthDifference;
  @Nullable
  private final SensorSignalStrength signalCorrected;
  @Nullable
  private final SourceSignalStrength signalDifference;
  @Nullable
  private final SourceSignalStrength signalRangeNormalized;
  @Nullable
  private final Distance distance;
  @Nullable
  private final Float azimuthWeight;
  @Nullable
  private final Distance terminatorDistance;
  @Nullable
  private final TimeNanos timeDOverC;
  @Nullable
  private final Byte angleFlipped;
  /**
   * timingMode and eventType are never null after either constructor. They are either given
   * explicitly or taken from the Sdq defaults.
   */
  private final TimingMode timingMode;
  private final LightningClassification eventType;
  @Nullable
  private final Angle elevationAngleCorrected;
  @Nullable
  private final Angle elevationAngleDifference;
  @Nullable
  private final DeltaNanos timeSigma;
  @Nullable
  private final Float probabilityIc;
  @Nullable
  private final SdqVlf vlfExtended;
  /**
   * Stage markers for both attributes in InitShim. -1 means a default is currently being computed,
   * 0 means not yet looked at, and 1 means resolved.
   */
  private static final int STAGE_INITIALIZING = -1;
  private static final int STAGE_UNINITIALIZED = 0;
  private static final int STAGE_INITIALIZED = 1;

  /**
   * Every plain attribute is copied before the shim is used. A default method in Sdq that reads
   * other accessors on this instance then sees the builder values, not null.
   */
  private ImmutableSdq(Builder builder) {
    this.rejectCode = builder.rejectCode;
    this.infoUsed = builder.infoUsed;
    this.infoProvided = builder.infoProvided;
    this.infoConsistent = builder.infoConsistent;
    this.timeCorrected = builder.timeCorrected;
    this.timeDifference = builder.timeDifference;
    this.azimuthCorrected = builder.azimuthCorrected;
    this.azimuthDifference = builder.azimuthDifference;
    this.signalCorrected = builder.signalCorrected;
    this.signalDifference = builder.signalDifference;
    this.signalRangeNormalized = builder.signalRangeNormalized;
    this.distance = builder.distance;
    this.azimuthWeight = builder.azimuthWeight;
    this.terminatorDistance = builder.terminatorDistance;
    this.timeDOverC = builder.timeDOverC;
    this.angleFlipped = builder.angleFlipped;
    this.elevationAngleCorrected = builder.elevationAngleCorrected;
    this.elevationAngleDifference = builder.elevationAngleDifference;
    this.timeSigma = builder.timeSigma;
    this.probabilityIc = builder.probabilityIc;
    this.vlfExtended = builder.vlfExtended;
    // Builder values take priority; only a builder field left null falls through to the interface
    // default.
    if (builder.timingMode != null) {
      initShim.timingMode(builder.timingMode);
    }
    if (builder.eventType != null) {
      initShim.eventType(builder.eventType);
    }
    // Reading through the shim resolves each default once; from here on the accessors switch to
    // these fields.
    this.timingMode = initShim.getTimingMode();
    this.eventType = initShim.getEventType();
    // Once the shim is dropped, the accessors read the final fields and the stage bookkeeping can
    // be collected.
    this.initShim = null;
  }

  /**
   * Used by the with* methods, where timingMode and eventType are already resolved and non-null,
   * so no shim lookup is needed.
   */
  private ImmutableSdq(
      @Nullable RejectCodes rejectCode,
      @Nullable Usage infoUsed,
      @Nullable Usage infoProvided,
      @Nullable Usage infoConsistent,
      @Nullable TimeNanos timeCorrected,
      @Nullable DeltaNanos timeDifference,
      @Nullable Angle azimuthCorrected,
      @Nullable Angle azimuthDifference,
      @Nullable SensorSignalStrength signalCorrected,
      @Nullable SourceSignalStrength signalDifference,
      @Nullable SourceSignalStrength signalRangeNormalized,
      @Nullable Distance distance,
      @Nullable Float azimuthWeight,
      @Nullable Distance terminatorDistance,
      @Nullable TimeNanos timeDOverC,
      @Nullable Byte angleFlipped,
      TimingMode timingMode,
      LightningClassification eventType,
      @Nullable Angle elevationAngleCorrected,
      @Nullable Angle elevationAngleDifference,
      @Nullable DeltaNanos timeSigma,
      @Nullable Float probabilityIc,
      @Nullable SdqVlf vlfExtended) {
    this.rejectCode = rejectCode;
    this.infoUsed = infoUsed;
    this.infoProvided = infoProvided;
    this.infoConsistent = infoConsistent;
    this.timeCorrected = timeCorrected;
    this.timeDifference = timeDifference;
    this.azimuthCorrected = azimuthCorrected;
    this.azimuthDifference = azimuthDifference;
    this.signalCorrected = signalCorrected;
    this.signalDifference = signalDifference;
    this.signalRangeNormalized = signalRangeNormalized;
    this.distance = distance;
    this.azimuthWeight = azimuthWeight;
    this.terminatorDistance = terminatorDistance;
    this.timeDOverC = timeDOverC;
    this.angleFlipped = angleFlipped;
    this.timingMode = timingMode;
    this.eventType = eventType;
    this.elevationAngleCorrected = elevationAngleCorrected;
    this.elevationAngleDifference = elevationAngleDifference;
    this.timeSigma = timeSigma;
    this.probabilityIc = probabilityIc;
    this.vlfExtended = vlfExtended;
    // Cleared at once, because the values arrive resolved; the shim created by the field
    // initializer is never used on this path.
    this.initShim = null;
  }

  /**
   * Created by this field initializer before either constructor body runs, even though it is
   * declared below them, so the builder constructor can send the two defaults through it. Both
   * constructors set it to null as their last step. It is read once into a local by the accessors,
   * so a null read means construction has finished and the final fields hold the resolved values.
   * Being transient, it stays out of any serialized form.
   */
  private transient volatile InitShim initShim = new InitShim();

  /**
   * Resolves timingMode and eventType while the builder constructor runs. A value set on the
   * builder is taken as is; otherwise the default from the Sdq interface is fetched exactly once.
   * Each attribute moves from STAGE_UNINITIALIZED through STAGE_INITIALIZING to STAGE_INITIALIZED.
   * Meeting STAGE_INITIALIZING again means a default reached back into its own accessor while it
   * was still being computed.
   */
  private final class InitShim {
    private int timingModeBuildStage = STAGE_UNINITIALIZED;
    private TimingMode timingMode;

    TimingMode getTimingMode() {
      // A re-entrant call while the default is still being computed fails here with the names of
      // every attribute caught mid-initialization. Without this check it would recurse until the
      // stack overflows.
      if (timingModeBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (timingModeBuildStage == STAGE_UNINITIALIZED) {
        // The stage is marked before the default is called, which is what lets a re-entrant call
        // see the cycle. If the default throws, the stage stays STAGE_INITIALIZING and the
        // constructor fails with that exception.
        timingModeBuildStage = STAGE_INITIALIZING;
        // A null default is rejected with NullPointerException, so timingMode is never null once
        // construction ends; equals, hashCode, toString and withTimingMode all rely on that.
        this.timingMode = Objects.requireNonNull(ImmutableSdq.this.getTimingModeInitialize(), "timingMode");
        timingModeBuildStage = STAGE_INITIALIZED;
      }
      return this.timingMode;
    }

    /**
     * Records a builder-supplied value and marks it resolved, so the interface default is never
     * consulted for this attribute.
     */
    void timingMode(TimingMode timingMode) {
      this.timingMode = timingMode;
      timingModeBuildStage = STAGE_INITIALIZED;
    }

    private int eventTypeBuildStage = STAGE_UNINITIALIZED;
    private LightningClassification eventType;

    LightningClassification getEventType() {
      // Re-entry while the eventType default is being computed. This catches a default that calls
      // getEventType, directly or through the timingMode default.
      if (eventTypeBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (eventTypeBuildStage == STAGE_UNINITIALIZED) {
        eventTypeBuildStage = STAGE_INITIALIZING;
        // Same rule as timingMode: a null default is rejected, so eventType is never null after
        // construction.
        this.eventType = Objects.requireNonNull(ImmutableSdq.this.getEventTypeInitialize(), "eventType");
        eventTypeBuildStage = STAGE_INITIALIZED;
      }
      return this.eventType;
    }

    /**
     * Records a builder-supplied eventType; the interface default is then skipped.
     */
    void eventType(LightningClassification eventType) {
      this.eventType = eventType;
      eventTypeBuildStage = STAGE_INITIALIZED;
    }

    /**
     * Lists every attribute still marked STAGE_INITIALIZING. Suppose the timingMode default calls
     * getEventType and the eventType default calls getTimingMode. Both stages are then
     * STAGE_INITIALIZING, and the message reads "Cannot build Sdq, attribute initializers form
     * cycle[timingMode, eventType]", with no space before the bracket.
     */
    private String formatInitCycleMessage() {
      ArrayList<String> attributes = new ArrayList<>();
      if (timingModeBuildStage == STAGE_INITIALIZING) attributes.add("timingMode");
      if (eventTypeBuildStage == STAGE_INITIALIZING) attributes.add("eventType");
      return "Cannot build Sdq, attribute initializers form cycle" + attributes;
    }
  }

  // Default values come from the Sdq interface
  private TimingMode getTimingModeInitialize() {
    // Sdq.super runs the interface's default body and not the override in this class. Calling
    // getTimingMode() here would loop back into the shim and end in the cycle error.
    return Sdq.super.getTimingMode();
  }

  /**
   * Same as for timingMode: Sdq.super reaches the interface default and not this class's override
   * of getEventType.
   */
  private LightningClassification getEventTypeInitialize() {
    return Sdq.super.getEventType();
  }

  @Override
  public Optional<RejectCodes> getRejectCode() {
    // A null field maps to Optional.empty(); the same pattern holds for every optional accessor
    // here.
    return Optional.ofNullable(rejectCode);
  }

  @Override
  public Optional<Usage> getInfoUsed() {
    return Optional.ofNullable(infoUsed);
  }

  @Override
  public Optional<Usage> getInfoProvided() {
    return Optional.ofNullable(infoProvided);
  }

  @Override
  public Optional<Usage> getInfoConsistent() {
    return Optional.ofNullable(infoConsistent);
  }

  @Override
  public Optional<TimeNanos> getTimeCorrected() {
    return Optional.ofNullable(timeCorrected);
  }

  @Override
  public Optional<DeltaNanos> getTimeDifference() {
    return Optional.ofNullable(timeDifference);
  }

  @Override
  public Optional<Angle> getAzimuthCorrected() {
    return Optional.ofNullable(azimuthCorrected);
  }

  @Override
  public Optional<Angle> getAzimuthDifference() {
    return Optional.ofNullable(azimuthDifference);
  }

  @Override
  public Optional<SensorSignalStrength> getSignalCorrected() {
    return Optional.ofNullable(signalCorrected);
  }

  @Override
  public Optional<SourceSignalStrength> getSignalDifference() {
    return Optional.ofNullable(signalDifference);
  }

  @Override
  public Optional<SourceSignalStrength> getSignalRangeNormalized() {
    return Optional.ofNullable(signalRangeNormalized);
  }

  @Override
  public Optional<Distance> getDistance() {
    return Optional.ofNullable(distance);
  }

  @Override
  public Optional<Float> getAzimuthWeight() {
    // A boxed Float, so an absent value is distinguishable from 0.0f.
    return Optional.ofNullable(azimuthWeight);
  }

  @Override
  public Optional<Distance> getTerminatorDistance() {
    return Optional.ofNullable(terminatorDistance);
  }

  @Override
  public Optional<TimeNanos> getTimeDOverC() {
    return Optional.ofNullable(timeDOverC);
  }

  @Override
  public Optional<Byte> getAngleFlipped() {
    // A boxed Byte, so an absent value is distinguishable from 0.
    return Optional.ofNullable(angleFlipped);
  }

  @Override
  public TimingMode getTimingMode() {
    // The volatile field is read once so the null test and the call use the same reference. It is
    // non-null only while the builder constructor is still running, for example when an interface
    // default calls this accessor.
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getTimingMode()
        : this.timingMode;
  }

  @Override
  public LightningClassification getEventType() {
    // Same single read as getTimingMode; the shim path is taken only during construction.
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getEventType()
        : this.eventType;
  }

  @Override
  public Optional<Angle> getElevationAngleCorrected() {
    return Optional.ofNullable(elevationAngleCorrected);
  }

  @Override
  public Optional<Angle> getElevationAngleDifference() {
    return Optional.ofNullable(elevationAngleDifference);
  }

  @Override
  public Optional<DeltaNanos> getTimeSigma() {
    return Optional.ofNullable(timeSigma);
  }

  @Override
  public Optional<Float> getProbabilityIc() {
    return Optional.ofNullable(probabilityIc);
  }

  @Override
  public Optional<SdqVlf> getVlfExtended() {
    return Optional.ofNullable(vlfExtended);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Sdq#getRejectCode() rejectCode} attribute.
   * @param value The value for rejectCode
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableSdq withRejectCode(RejectCodes value) {
    // A null argument is rejected before the comparison. The check is identity, not equals, so an
    // equal but distinct RejectCodes instance still yields a new copy. To clear the attribute, use
    // the Optional overload.
    RejectCodes newValue = Objects.requireNonNull(value, "rejectCode");
    if (this.rejectCode == newValue) return this;
    return new ImmutableSdq(
        newValue,
        this.infoUsed,
        this.infoProvided,
        this.infoConsistent,
        this.timeCorrected,
        this.timeDifference,
        this.azimuthCorrected,
        this.azimuthDifference,
        this.signalCorrected,
        this.signalDifference,
        this.signalRangeNormalized,
        this.distance,
        this.azimuthWeight,
        this.terminatorDistance,
        this.timeDOverC,
        this.angleFlipped,
        this.timingMode,
        this.eventType,
        this.elevationAngleCorrected,
        this.elevationAngleDifference,
        this.timeSigma,
        this.probabilityIc,
        this.vlfExtended);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link Sdq#getRejectCode() rejectCode} attribute.
   * If the new value is the same instance as the current one, no copy is made.
   * @param optional A value for rejectCode
   * @return A modified copy of {@code this} object
   */
  public final ImmutableSdq withRejectCode(Optional<? extends RejectCodes> optional) {
    // A null Optional throws NullPointerException at orElse. An empty one clears the attribute in
    // the copy, or returns this when it was already absent.
    RejectCodes value = optional.orElse(null);
    if (this.rejectCode == value) return this;
    return new ImmutableSdq(
        value,
        this.infoUsed,
        this.infoProvided,
        this.infoConsistent,
        this.timeCorrected,
        this.timeDifference,
        this.azimuthCorrected,
        this.azimuthDifference,
        this.signalCorrected,
        this.signalDifference,
        this.signalRangeNormalized,
        this.distance,
        this.azimuthWeight,
        this.terminatorDistance,
        this.timeDOverC,
        this.angleFlipped,
        this.timingMode,
        this.eventType,
        this.elevationAngleCorrected,
        this.elevationAngleDifference,
        this.timeSigma,
        this.probabilityIc,
        this.vlfExtended);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Sdq#getInfoUsed() infoUsed} attribute.
   * @param value The value for infoUsed
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableSdq withInfoUsed(Usage value) {
    // Rejects null and then compares by identity: only the very same Usage instance returns this.
    Usage newValue = Objects.requireNonNull(value, "infoUsed");
    if (this.infoUsed == newValue) return this;
    return new ImmutableSdq(
        this.rejectCode,
        newValue,
        this.infoProvided,
        this.infoConsistent,
        this.timeCorrected,
        this.timeDifference,
        this.azimuthCorrected,
        this.azimuthDifference,
        this.signalCorrected,
        this.signalDifference,
        this.signalRangeNormalized,
        this.distance,
        this.azimuthWeight,
        this.terminatorDistance,
        this.timeDOverC,
        this.angleFlipped,
        this.timingMode,
        this.eventType,
        this.elevationAngleCorrected,
        this.elevationAngleDifference,
        this.timeSigma,
        this.probabilityIc,
        this.vlfExtended);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link Sdq#getInfoUsed() infoUsed} attribute.
   * If the new value is the same instance as the current one, no copy is made.
   * @param optional A value for infoUsed
   * @return A modified copy of {@code this} object
   */
  public final ImmutableSdq withInfoUsed(Optional<? extends Usage> optional) {
    // An empty Optional clears infoUsed; when it is already absent, no copy is made.
    Usage value = optional.orElse(null);
    if (this.infoUsed == value) return this;
    return new ImmutableSdq(
        this.rejectCode,
        value,
        this.infoProvided,
        this.infoConsistent,
        this.timeCorrected,
        this.timeDifference,
        this.azimuthCorrected,
        this.azimuthDifference,
        this.signalCorrected,
        this.signalDifference,
        this.signalRangeNormalized,
        this.distance,
        this.azimuthWeight,
        this.terminatorDistance,
        this.timeDOverC,
        this.angleFlipped,
        this.timingMode,
        this.eventType,
        this.elevationAngleCorrected,
        this.elevationAngleDifference,
        this.timeSigma,
        this.probabilityIc,
        this.vlfExtended);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Sdq#getInfoProvided() infoProvided} attribute.
   * @param value The value for infoProvided
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableSdq withInfoProvided(Usage value) {
    // Rejects null; an equal but distinct Usage instance still produces a copy.
    Usage newValue = Objects.requireNonNull(value, "infoProvided");
    if (this.infoProvided == newValue) return this;
    return new ImmutableSdq(
        this.rejectCode,
        this.infoUsed,
        newValue,
        this.infoConsistent,
        this.timeCorrected,
        this.timeDifference,
        this.azimuthCorrected,
        this.azimuthDifference,
        this.signalCorrected,
        this.signalDifference,
        this.signalRangeNormalized,
        this.distance,
        this.azimuthWeight,
        this.terminatorDistance,
        this.timeDOverC,
        this.angleFlipped,
        this.timingMode,
        this.eventType,
        this.elevationAngleCorrected,
        this.elevationAngleDifference,
        this.timeSigma,
        this.probabilityIc,
        this.vlfExtended);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link Sdq#getInfoProvided() infoProvided} attribute.
   * If the new value is the same instance as the current one, no copy is made.
   * @param optional A value for infoProvided
   * @return A modified copy of {@code this} object
   */
  public final ImmutableSdq withInfoProvided(Optional<? extends Usage> optional) {
    // An empty Optional clears infoProvided in the copy.
    Usage value = optional.orElse(null);
    if (this.infoProvided == value) return this;
    return new ImmutableSdq(
        this.rejectCode,
        this.infoUsed,
        value,
        this.infoConsistent,
        this.timeCorrected,
        this.timeDifference,
        this.azimuthCorrected,
        this.azimuthDifference,
        this.signalCorrected,
        this.signalDifference,
        this.signalRangeNormalized,
        this.distance,
        this.azimuthWeight,
        this.terminatorDistance,
        this.timeDOverC,
        this.angleFlipped,
        this.timingMode,
        this.eventType,
        this.elevationAngleCorrected,
        this.elevationAngleDifference,
        this.timeSigma,
        this.probabilityIc,
        this.vlfExtended);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Sdq#getInfoConsistent() infoConsistent} attribute.
   * @param value The value for infoConsistent
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableSdq withInfoConsistent(Usage value) {
    // Rejects null; the comparison is by identity, not equals.
    Usage newValue = Objects.requireNonNull(value, "infoConsistent");
    if (this.infoConsistent == newValue) return this;
    return new ImmutableSdq(
        this.rejectCode,
        this.infoUsed,
        this.infoProvided,
        newValue,
        this.timeCorrected,
        this.timeDifference,
        this.azimuthCorrected,
        this.azimuthDifference,
        this.signalCorrected,
        this.signalDifference,
        this.signalRangeNormalized,
        this.distance,
        this.azimuthWeight,
        this.terminatorDistance,
        this.timeDOverC,
        this.angleFlipped,
        this.timingMode,
        this.eventType,
        this.elevationAngleCorrected,
        this.elevationAngleDifference,
        this.timeSigma,
        this.probabilityIc,
        this.vlfExtended);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link Sdq#getInfoConsistent() infoConsistent} attribute.
   * If the new value is the same instance as the current one, no copy is made.
   * @param optional A value for infoConsistent
   * @return A modified copy of {@code this} object
   */
  public final ImmutableSdq withInfoConsistent(Optional<? extends Usage> optional) {
    // An empty Optional clears infoConsistent in the copy.
    Usage value = optional.orElse(null);
    if (this.infoConsistent == value) return this;
    return new ImmutableSdq(
        this.rejectCode,
        this.infoUsed,
        this.infoProvided,
        value,
        this.timeCorrected,
        this.timeDifference,
        this.azimuthCorrected,
        this.azimuthDifference,
        this.signalCorrected,
        this.signalDifference,
        this.signalRangeNormalized,
        this.distance,
        this.azimuthWeight,
        this.terminatorDistance,
        this.timeDOverC,
        this.angleFlipped,
        this.timingMode,
        this.eventType,
        this.elevationAngleCorrected,
        this.elevationAngleDifference,
        this.timeSigma,
        this.probabilityIc,
        this.vlfExtended);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Sdq#getTimeCorrected() timeCorrected} attribute.
   * @param value The value for timeCorrected
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableSdq withTimeCorrected(TimeNanos value) {
    // Rejects null; only the same TimeNanos instance returns this.
    TimeNanos newValue = Objects.requireNonNull(value, "timeCorrected");
    if (this.timeCorrected == newValue) return this;
    return new ImmutableSdq(
        this.rejectCode,
        this.infoUsed,
        this.infoProvided,
        this.infoConsistent,
        newValue,
        this.timeDifference,
        this.azimuthCorrected,
        this.azimuthDifference,
        this.signalCorrected,
        this.signalDifference,
        this.signalRangeNormalized,
        this.distance,
        this.azimuthWeight,
        this.terminatorDistance,
        this.timeDOverC,
        this.angleFlipped,
        this.timingMode,
        this.eventType,
        this.elevationAngleCorrected,
        this.elevationAngleDifference,
        this.timeSigma,
        this.probabilityIc,
        this.vlfExtended);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link Sdq#getTimeCorrected() timeCorrected} attribute.
   * If the new value is the same instance as the current one, no copy is made.
   * @param optional A value for timeCorrected
   * @return A modified copy of {@code this} object
   */
  public final ImmutableSdq withTimeCorrected(Optional<? extends TimeNanos> optional) {
    // An empty Optional clears timeCorrected; a null Optional throws at orElse.
    TimeNanos value = optional.orElse(null);
    if (this.timeCorrected == value) return this;
    return new ImmutableSdq(
        this.rejectCode,
        this.infoUsed,
        this.infoProvided,
        this.infoConsistent,
        value,
        this.timeDifference,
        this.azimuthCorrected,
        this.azimuthDifference,
        this.signalCorrected,
        this.signalDifference,
        this.signalRangeNormalized,
        this.distance,
        this.azimuthWeight,
        this.terminatorDistance,
        this.timeDOverC,
        this.angleFlipped,
        this.timingMode,
        this.eventType,
        this.elevationAngleCorrected,
        this.elevationAngleDifference,
        this.timeSigma,
        this.probabilityIc,
        this.vlfExtended);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Sdq#getTimeDifference() timeDifference} attribute.
   * @param value The value for timeDifference
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableSdq withTimeDifference(DeltaNanos value) {
    // Rejects null; only the same DeltaNanos instance returns this.
    DeltaNanos newValue = Objects.requireNonNull(value, "timeDifference");
    if (this.timeDifference == newValue) return this;
    return new ImmutableSdq(
        this.rejectCode,
        this.infoUsed,
        this.infoProvided,
        this.infoConsistent,
        this.timeCorrected,
        newValue,
        this.azimuthCorrected,
        this.azimuthDifference,
        this.signalCorrected,
        this.signalDifference,
        this.signalRangeNormalized,
        this.distance,
        this.azimuthWeight,
        this.terminatorDistance,
        this.timeDOverC,
        this.angleFlipped,
        this.timingMode,
        this.eventType,
        this.elevationAngleCorrected,
        this.elevationAngleDifference,
        this.timeSigma,
        this.probabilityIc,
        this.vlfExtended);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link Sdq#getTimeDifference() timeDifference} attribute.
   * If the new value is the same instance as the current one, no copy is made.
   * @param optional A value for timeDifference
   * @return A modified copy of {@code this} object
   */
  public final ImmutableSdq withTimeDifference(Optional<? extends DeltaNanos> optional) {
    DeltaNanos value = optional.orElse(null);
    if (this.timeDifference == value) return this;
    return new ImmutableSdq(
        this.rejectCode,
        this.infoUsed,
        this.infoProvided,
        this.infoConsistent,
        this.timeCorrected,
        value,
        this.azimuthCorrected,
        this.azimuthDifference,
        this.signalCorrected,
        this.signalDifference,
        this.signalRangeNormalized,
        this.distance,
        this.azimuthWeight,
        this.terminatorDistance,
        this.timeDOverC,
        this.angleFlipped,
        this.timingMode,
        this.eventType,
        this.elevationAngleCorrected,
        this.elevationAngleDifference,
        this.timeSigma,
        this.probabilityIc,
        this.vlfExtended);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Sdq#getAzimuthCorrected() azimuthCorrected} attribute.
   * @param value The value for azimuthCorrected
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableSdq withAzimuthCorrected(Angle value) {
    // Rejects null; an equal but distinct Angle still makes a copy.
    Angle newValue = Objects.requireNonNull(value, "azimuthCorrected");
    if (this.azimuthCorrected == newValue) return this;
    return new ImmutableSdq(
        this.rejectCode,
        this.infoUsed,
        this.infoProvided,
        this.infoConsistent,
        this.timeCorrected,
        this.timeDifference,
        newValue,
        this.azimuthDifference,
        this.signalCorrected,
        this.signalDifference,
        this.signalRangeNormalized,
        this.distance,
        this.azimuthWeight,
        this.terminatorDistance,
        this.timeDOverC,
        this.angleFlipped,
        this.timingMode,
        this.eventType,
        this.elevationAngleCorrected,
        this.elevationAngleDifference,
        this.timeSigma,
        this.probabilityIc,
        this.vlfExtended);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link Sdq#getAzimuthCorrected() azimuthCorrected} attribute.
   * If the new value is the same instance as the current one, no copy is made.
   * @param optional A value for azimuthCorrected
   * @return A modified copy of {@code this} object
   */
  public final ImmutableSdq withAzimuthCorrected(Optional<? extends Angle> optional) {
    Angle value = optional.orElse(null);
    if (this.azimuthCorrected == value) return this;
    return new ImmutableSdq(
        this.rejectCode,
        this.infoUsed,
        this.infoProvided,
        this.infoConsistent,
        this.timeCorrected,
        this.timeDifference,
        value,
        this.azimuthDifference,
        this.signalCorrected,
        this.signalDifference,
        this.signalRangeNormalized,
        this.distance,
        this.azimuthWeight,
        this.terminatorDistance,
        this.timeDOverC,
        this.angleFlipped,
        this.timingMode,
        this.eventType,
        this.elevationAngleCorrected,
        this.elevationAngleDifference,
        this.timeSigma,
        this.probabilityIc,
        this.vlfExtended);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Sdq#getAzimuthDifference() azimuthDifference} attribute.
   * @param value The value for azimuthDifference
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableSdq withAzimuthDifference(Angle value) {
    // Same identity rule as azimuthCorrected, applied to azimuthDifference.
    Angle newValue = Objects.requireNonNull(value, "azimuthDifference");
    if (this.azimuthDifference == newValue) return this;
    return new ImmutableSdq(
        this.rejectCode,
        this.infoUsed,
        this.infoProvided,
        this.infoConsistent,
        this.timeCorrected,
        this.timeDifference,
        this.azimuthCorrected,
        newValue,
        this.signalCorrected,
        this.signalDifference,
        this.signalRangeNormalized,
        this.distance,
        this.azimuthWeight,
        this.terminatorDistance,
        this.timeDOverC,
        this.angleFlipped,
        this.timingMode,
        this.eventType,
        this.elevationAngleCorrected,
        this.elevationAngleDifference,
        this.timeSigma,
        this.probabilityIc,
        this.vlfExtended);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link Sdq#getAzimuthDifference() azimuthDifference} attribute.
   * If the new value is the same instance as the current one, no copy is made.
   * @param optional A value for azimuthDifference
   * @return A modified copy of {@code this} object
   */
  public final ImmutableSdq withAzimuthDifference(Optional<? extends Angle> optional) {
    Angle value = optional.orElse(null);
    if (this.azimuthDifference == value) return this;
    return new ImmutableSdq(
        this.rejectCode,
        this.infoUsed,
        this.infoProvided,
        this.infoConsistent,
        this.timeCorrected,
        this.timeDifference,
        this.azimuthCorrected,
        value,
        this.signalCorrected,
        this.signalDifference,
        this.signalRangeNormalized,
        this.distance,
        this.azimuthWeight,
        this.terminatorDistance,
        this.timeDOverC,
        this.angleFlipped,
        this.timingMode,
        this.eventType,
        this.elevationAngleCorrected,
        this.elevationAngleDifference,
        this.timeSigma,
        this.probabilityIc,
        this.vlfExtended);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Sdq#getSignalCorrected() signalCorrected} attribute.
   * @param value The value for signalCorrected
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableSdq withSignalCorrected(SensorSignalStrength value) {
    // Rejects null; only the same SensorSignalStrength instance returns this.
    SensorSignalStrength newValue = Objects.requireNonNull(value, "signalCorrected");
    if (this.signalCorrected == newValue) return this;
    return new ImmutableSdq(
        this.rejectCode,
        this.infoUsed,
        this.infoProvided,
        this.infoConsistent,
        this.timeCorrected,
        this.timeDifference,
        this.azimuthCorrected,
        this.azimuthDifference,
        newValue,
        this.signalDifference,
        this.signalRangeNormalized,
        this.distance,
        this.azimuthWeight,
        this.terminatorDistance,
        this.timeDOverC,
        this.angleFlipped,
        this.timingMode,
        this.eventType,
        this.elevationAngleCorrected,
        this.elevationAngleDifference,
        this.timeSigma,
        this.probabilityIc,
        this.vlfExtended);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link Sdq#getSignalCorrected() signalCorrected} attribute.
   * If the new value is the same instance as the current one, no copy is made.
   * @param optional A value for signalCorrected
   * @return A modified copy of {@code this} object
   */
  public final ImmutableSdq withSignalCorrected(Optional<? extends SensorSignalStrength> optional) {
    SensorSignalStrength value = optional.orElse(null);
    if (this.signalCorrected == value) return this;
    return new ImmutableSdq(
        this.rejectCode,
        this.infoUsed,
        this.infoProvided,
        this.infoConsistent,
        this.timeCorrected,
        this.timeDifference,
        this.azimuthCorrected,
        this.azimuthDifference,
        value,
        this.signalDifference,
        this.signalRangeNormalized,
        this.distance,
        this.azimuthWeight,
        this.terminatorDistance,
        this.timeDOverC,
        this.angleFlipped,
        this.timingMode,
        this.eventType,
        this.elevationAngleCorrected,
        this.elevationAngleDifference,
        this.timeSigma,
        this.probabilityIc,
        this.vlfExtended);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Sdq#getSignalDifference() signalDifference} attribute.
   * @param value The value for signalDifference
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableSdq withSignalDifference(SourceSignalStrength value) {
    // Rejects null; the comparison is by identity.
    SourceSignalStrength newValue = Objects.requireNonNull(value, "signalDifference");
    if (this.signalDifference == newValue) return this;
    return new ImmutableSdq(
        this.rejectCode,
        this.infoUsed,
        this.infoProvided,
        this.infoConsistent,
        this.timeCorrected,
        this.timeDifference,
        this.azimuthCorrected,
        this.azimuthDifference,
        this.signalCorrected,
        newValue,
        this.signalRangeNormalized,
        this.distance,
        this.azimuthWeight,
        this.terminatorDistance,
        this.timeDOverC,
        this.angleFlipped,
        this.timingMode,
        this.eventType,
        this.elevationAngleCorrected,
        this.elevationAngleDifference,
        this.timeSigma,
        this.probabilityIc,
        this.vlfExtended);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link Sdq#getSignalDifference() signalDifference} attribute.
   * If the new value is the same instance as the current one, no copy is made.
   * @param optional A value for signalDifference
   * @return A modified copy of {@code this} object
   */
  public final ImmutableSdq withSignalDifference(Optional<? extends SourceSignalStrength> optional) {
    SourceSignalStrength value = optional.orElse(null);
    if (this.signalDifference == value) return this;
    return new ImmutableSdq(
        this.rejectCode,
        this.infoUsed,
        this.infoProvided,
        this.infoConsistent,
        this.timeCorrected,
        this.timeDifference,
        this.azimuthCorrected,
        this.azimuthDifference,
        this.signalCorrected,
        value,
        this.signalRangeNormalized,
        this.distance,
        this.azimuthWeight,
        this.terminatorDistance,
        this.timeDOverC,
        this.angleFlipped,
        this.timingMode,
        this.eventType,
        this.elevationAngleCorrected,
        this.elevationAngleDifference,
        this.timeSigma,
        this.probabilityIc,
        this.vlfExtended);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Sdq#getSignalRangeNormalized() signalRangeNormalized} attribute.
   * @param value The value for signalRangeNormalized
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableSdq withSignalRangeNormalized(SourceSignalStrength value) {
    // Rejects null; an equal but distinct SourceSignalStrength still makes a copy.
    SourceSignalStrength newValue = Objects.requireNonNull(value, "signalRangeNormalized");
    if (this.signalRangeNormalized == newValue) return this;
    return new ImmutableSdq(
        this.rejectCode,
        this.infoUsed,
        this.infoProvided,
        this.infoConsistent,
        this.timeCorrected,
        this.timeDifference,
        this.azimuthCorrected,
        this.azimuthDifference,
        this.signalCorrected,
        this.signalDifference,
        newValue,
        this.distance,
        this.azimuthWeight,
        this.terminatorDistance,
        this.timeDOverC,
        this.angleFlipped,
        this.timingMode,
        this.eventType,
        this.elevationAngleCorrected,
        this.elevationAngleDifference,
        this.timeSigma,
        this.probabilityIc,
        this.vlfExtended);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link Sdq#getSignalRangeNormalized() signalRangeNormalized} attribute.
   * If the new value is the same instance as the current one, no copy is made.
   * @param optional A value for signalRangeNormalized
   * @return A modified copy of {@code this} object
   */
  public final ImmutableSdq withSignalRangeNormalized(Optional<? extends SourceSignalStrength> optional) {
    SourceSignalStrength value = optional.orElse(null);
    if (this.signalRangeNormalized == value) return this;
    return new ImmutableSdq(
        this.rejectCode,
        this.infoUsed,
        this.infoProvided,
        this.infoConsistent,
        this.timeCorrected,
        this.timeDifference,
        this.azimuthCorrected,
        this.azimuthDifference,
        this.signalCorrected,
        this.signalDifference,
        value,
        this.distance,
        this.azimuthWeight,
        this.terminatorDistance,
        this.timeDOverC,
        this.angleFlipped,
        this.timingMode,
        this.eventType,
        this.elevationAngleCorrected,
        this.elevationAngleDifference,
        this.timeSigma,
        this.probabilityIc,
        this.vlfExtended);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Sdq#getDistance() distance} attribute.
   * @param value The value for distance
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableSdq withDistance(Distance value) {
    // Rejects null; only the same Distance instance returns this.
    Distance newValue = Objects.requireNonNull(value, "distance");
    if (this.distance == newValue) return this;
    return new ImmutableSdq(
        this.rejectCode,
        this.infoUsed,
        this.infoProvided,
        this.infoConsistent,
        this.timeCorrected,
        this.timeDifference,
        this.azimuthCorrected,
        this.azimuthDifference,
        this.signalCorrected,
        this.signalDifference,
        this.signalRangeNormalized,
        newValue,
        this.azimuthWeight,
        this.terminatorDistance,
        this.timeDOverC,
        this.angleFlipped,
        this.timingMode,
        this.eventType,
        this.elevationAngleCorrected,
        this.elevationAngleDifference,
        this.timeSigma,
        this.probabilityIc,
        this.vlfExtended);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link Sdq#getDistance() distance} attribute.
   * If the new value is the same instance as the current one, no copy is made.
   * @param optional A value for distance
   * @return A modified copy of {@code this} object
   */
  public final ImmutableSdq withDistance(Optional<? extends Distance> optional) {
    Distance value = optional.orElse(null);
    if (this.distance == value) return this;
    return new ImmutableSdq(
        this.rejectCode,
        this.infoUsed,
        this.infoProvided,
        this.infoConsistent,
        this.timeCorrected,
        this.timeDifference,
        this.azimuthCorrected,
        this.azimuthDifference,
        this.signalCorrected,
        this.signalDifference,
        this.signalRangeNormalized,
        value,
        this.azimuthWeight,
        this.terminatorDistance,
        this.timeDOverC,
        this.angleFlipped,
        this.timingMode,
        this.eventType,
        this.elevationAngleCorrected,
        this.elevationAngleDifference,
        this.timeSigma,
        this.probabilityIc,
        this.vlfExtended);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Sdq#getAzimuthWeight() azimuthWeight} attribute.
   * @param value The value for azimuthWeight
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableSdq withAzimuthWeight(float value) {
    // The argument is boxed into a fresh Float, so identity would seldom match the stored value;
    // Objects.equals is used instead. Float.equals compares bit patterns: setting NaN over a
    // stored NaN returns this, while setting -0.0f over a stored 0.0f makes a copy.
    Float newValue = value;
    if (Objects.equals(this.azimuthWeight, newValue)) return this;
    return new ImmutableSdq(
        this.rejectCode,
        this.infoUsed,
        this.infoProvided,
        this.infoConsistent,
        this.timeCorrected,
        this.timeDifference,
        this.azimuthCorrected,
        this.azimuthDifference,
        this.signalCorrected,
        this.signalDifference,
        this.signalRangeNormalized,
        this.distance,
        newValue,
        this.terminatorDistance,
        this.timeDOverC,
        this.angleFlipped,
        this.timingMode,
        this.eventType,
        this.elevationAngleCorrected,
        this.elevationAngleDifference,
        this.timeSigma,
        this.probabilityIc,
        this.vlfExtended);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link Sdq#getAzimuthWeight() azimuthWeight} attribute.
   * An equality comparison is used on non-null values, such that if the value of 'azimuthWeight' equals to the previous value, no copy is made.
   * @param optional A value for azimuthWeight
   * @return A modified copy of {@code this} object
   */
  public final ImmutableSdq withAzimuthWeight(Optional<Float> optional) {
    // Objects.equals treats two nulls as equal, so an empty Optional when azimuthWeight is already
    // absent returns this. A null Optional throws NullPointerException at orElse.
    Float value = optional.orElse(null);
    if (Objects.equals(this.azimuthWeight, value)) return this;
    return new ImmutableSdq(
        this.rejectCode,
        this.infoUsed,
        this.infoProvided,
        this.infoConsistent,
        this.timeCorrected,
        this.timeDifference,
        this.azimuthCorrected,
        this.azimuthDifference,
        this.signalCorrected,
        this.signalDifference,
        this.signalRangeNormalized,
        this.distance,
        value,
        this.terminatorDistance,
        this.timeDOverC,
        this.angleFlipped,
        this.timingMode,
        this.eventType,
        this.elevationAngleCorrected,
        this.elevationAngleDifference,
        this.timeSigma,
        this.probabilityIc,
        this.vlfExtended);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Sdq#getTerminatorDistance() terminatorDistance} attribute.
   * @param value The value for terminatorDistance
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableSdq withTerminatorDistance(Distance value) {
    // Rejects null; the identity rule is the same as for distance.
    Distance newValue = Objects.requireNonNull(value, "terminatorDistance");
    if (this.terminatorDistance == newValue) return this;
    return new ImmutableSdq(
        this.rejectCode,
        this.infoUsed,
        this.infoProvided,
        this.infoConsistent,
        this.timeCorrected,
        this.timeDifference,
        this.azimuthCorrected,
        this.azimuthDifference,
        this.signalCorrected,
        this.signalDifference,
        this.signalRangeNormalized,
        this.distance,
        this.azimuthWeight,
        newValue,
        this.timeDOverC,
        this.angleFlipped,
        this.timingMode,
        this.eventType,
        this.elevationAngleCorrected,
        this.elevationAngleDifference,
        this.timeSigma,
        this.probabilityIc,
        this.vlfExtended);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link Sdq#getTerminatorDistance() terminatorDistance} attribute.
   * If the new value is the same instance as the current one, no copy is made.
   * @param optional A value for terminatorDistance
   * @return A modified copy of {@code this} object
   */
  public final ImmutableSdq withTerminatorDistance(Optional<? extends Distance> optional) {
    Distance value = optional.orElse(null);
    if (this.terminatorDistance == value) return this;
    return new ImmutableSdq(
        this.rejectCode,
        this.infoUsed,
        this.infoProvided,
        this.infoConsistent,
        this.timeCorrected,
        this.timeDifference,
        this.azimuthCorrected,
        this.azimuthDifference,
        this.signalCorrected,
        this.signalDifference,
        this.signalRangeNormalized,
        this.distance,
        this.azimuthWeight,
        value,
        this.timeDOverC,
        this.angleFlipped,
        this.timingMode,
        this.eventType,
        this.elevationAngleCorrected,
        this.elevationAngleDifference,
        this.timeSigma,
        this.probabilityIc,
        this.vlfExtended);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Sdq#getTimeDOverC() timeDOverC} attribute.
   * @param value The value for timeDOverC
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableSdq withTimeDOverC(TimeNanos value) {
    // Rejects null; only the same TimeNanos instance returns this.
    TimeNanos newValue = Objects.requireNonNull(value, "timeDOverC");
    if (this.timeDOverC == newValue) return this;
    return new ImmutableSdq(
        this.rejectCode,
        this.infoUsed,
        this.infoProvided,
        this.infoConsistent,
        this.timeCorrected,
        this.timeDifference,
        this.azimuthCorrected,
        this.azimuthDifference,
        this.signalCorrected,
        this.signalDifference,
        this.signalRangeNormalized,
        this.distance,
        this.azimuthWeight,
        this.terminatorDistance,
        newValue,
        this.angleFlipped,
        this.timingMode,
        this.eventType,
        this.elevationAngleCorrected,
        this.elevationAngleDifference,
        this.timeSigma,
        this.probabilityIc,
        this.vlfExtended);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link Sdq#getTimeDOverC() timeDOverC} attribute.
   * If the new value is the same instance as the current one, no copy is made.
   * @param optional A value for timeDOverC
   * @return A modified copy of {@code this} object
   */
  public final ImmutableSdq withTimeDOverC(Optional<? extends TimeNanos> optional) {
    TimeNanos value = optional.orElse(null);
    if (this.timeDOverC == value) return this;
    return new ImmutableSdq(
        this.rejectCode,
        this.infoUsed,
        this.infoProvided,
        this.infoConsistent,
        this.timeCorrected,
        this.timeDifference,
        this.azimuthCorrected,
        this.azimuthDifference,
        this.signalCorrected,
        this.signalDifference,
        this.signalRangeNormalized,
        this.distance,
        this.azimuthWeight,
        this.terminatorDistance,
        value,
        this.angleFlipped,
        this.timingMode,
        this.eventType,
        this.elevationAngleCorrected,
        this.elevationAngleDifference,
        this.timeSigma,
        this.probabilityIc,
        this.vlfExtended);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Sdq#getAngleFlipped() angleFlipped} attribute.
   * @param value The value for angleFlipped
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableSdq withAngleFlipped(byte value) {
    // The argument is boxed; Objects.equals returns this when the stored Byte has the same value.
    // When the stored value is null it never matches, so the first call always makes a copy.
    Byte newValue = value;
    if (Objects.equals(this.angleFlipped, newValue)) return this;
    return new ImmutableSdq(
        this.rejectCode,
        this.infoUsed,
        this.infoProvided,
        this.infoConsistent,
        this.timeCorrected,
        this.timeDifference,
        this.azimuthCorrected,
        this.azimuthDifference,
        this.signalCorrected,
        this.signalDifference,
        this.signalRangeNormalized,
        this.distance,
        this.azimuthWeight,
        this.terminatorDistance,
        this.timeDOverC,
        newValue,
        this.timingMode,
        this.eventType,
        this.elevationAngleCorrected,
        this.elevationAngleDifference,
        this.timeSigma,
        this.probabilityIc,
        this.vlfExtended);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link Sdq#getAngleFlipped() angleFlipped} attribute.
   * An equality comparison is used on non-null values, such that if the value of 'angleFlipped' equals to the previous value, no copy is made.
   * @param optional A value for angleFlipped
   * @return A modified copy of {@code this} object
   */
  public final ImmutableSdq withAngleFlipped(Optional<Byte> optional) {
    // An empty Optional with angleFlipped already absent returns this; an empty Optional with a
    // stored value clears it in the copy.
    Byte value = optional.orElse(null);
    if (Objects.equals(this.angleFlipped, value)) return this;
    return new ImmutableSdq(
        this.rejectCode,
        this.infoUsed,
        this.infoProvided,
        this.infoConsistent,
        this.timeCorrected,
        this.timeDifference,
        this.azimuthCorrected,
        this.azimuthDifference,
        this.signalCorrected,
        this.signalDifference,
        this.signalRangeNormalized,
        this.distance,
        this.azimuthWeight,
        this.terminatorDistance,
        this.timeDOverC,
        value,
        this.timingMode,
        this.eventType,
        this.elevationAngleCorrected,
        this.elevationAngleDifference,
        this.timeSigma,
        this.probabilityIc,
        this.vlfExtended);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Sdq#getTimingMode() timingMode} attribute.
   * @param value The value for timingMode
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableSdq withTimingMode(TimingMode value) {
    // The stored value is never null, so a null argument cannot match here and the next line still
    // throws NullPointerException. The comparison uses identity, which for enum-like constants is
    // the same as equality.
    if (this.timingMode == value) return this;
    TimingMode newValue = Objects.requireNonNull(value, "timingMode");
    return new ImmutableSdq(
        this.rejectCode,
        this.infoUsed,
        this.infoProvided,
        this.infoConsistent,
        this.timeCorrected,
        this.timeDifference,
        this.azimuthCorrected,
        this.azimuthDifference,
        this.signalCorrected,
        this.signalDifference,
        this.signalRangeNormalized,
        this.distance,
        this.azimuthWeight,
        this.terminatorDistance,
        this.timeDOverC,
        this.angleFlipped,
        newValue,
        this.eventType,
        this.elevationAngleCorrected,
        this.elevationAngleDifference,
        this.timeSigma,
        this.probabilityIc,
        this.vlfExtended);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Sdq#getEventType() eventType} attribute.
   * @param value The value for eventType
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableSdq withEventType(LightningClassification value) {
    // As in withTimingMode, the stored eventType is never null, so a null argument still reaches
    // requireNonNull and throws.
    if (this.eventType == value) return this;
    LightningClassification newValue = Objects.requireNonNull(value, "eventType");
    return new ImmutableSdq(
        this.rejectCode,
        this.infoUsed,
        this.infoProvided,
        this.infoConsistent,
        this.timeCorrected,
        this.timeDifference,
        this.azimuthCorrected,
        this.azimuthDifference,
        this.signalCorrected,
        this.signalDifference,
        this.signalRangeNormalized,
        this.distance,
        this.azimuthWeight,
        this.terminatorDistance,
        this.timeDOverC,
        this.angleFlipped,
        this.timingMode,
        newValue,
        this.elevationAngleCorrected,
        this.elevationAngleDifference,
        this.timeSigma,
        this.probabilityIc,
        this.vlfExtended);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Sdq#getElevationAngleCorrected() elevationAngleCorrected} attribute.
   * @param value The value for elevationAngleCorrected
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableSdq withElevationAngleCorrected(Angle value) {
    // Rejects null; an equal but distinct Angle still makes a copy.
    Angle newValue = Objects.requireNonNull(value, "elevationAngleCorrected");
    if (this.elevationAngleCorrected == newValue) return this;
    return new ImmutableSdq(
        this.rejectCode,
        this.infoUsed,
        this.infoProvided,
        this.infoConsistent,
        this.timeCorrected,
        this.timeDifference,
        this.azimuthCorrected,
        this.azimuthDifference,
        this.signalCorrected,
        this.signalDifference,
        this.signalRangeNormalized,
        this.distance,
        this.azimuthWeight,
        this.terminatorDistance,
        this.timeDOverC,
        this.angleFlipped,
        this.timingMode,
        this.eventType,
        newValue,
        this.elevationAngleDifference,
        this.timeSigma,
        this.probabilityIc,
        this.vlfExtended);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link Sdq#getElevationAngleCorrected() elevationAngleCorrected} attribute.
   * If the new value is the same instance as the current one, no copy is made.
   * @param optional A value for elevationAngleCorrected
   * @return A modified copy of {@code this} object
   */
  public final ImmutableSdq withElevationAngleCorrected(Optional<? extends Angle> optional) {
    Angle value = optional.orElse(null);
    if (this.elevationAngleCorrected == value) return this;
    return new ImmutableSdq(
        this.rejectCode,
        this.infoUsed,
        this.infoProvided,
        this.infoConsistent,
        this.timeCorrected,
        this.timeDifference,
        this.azimuthCorrected,
        this.azimuthDifference,
        this.signalCorrected,
        this.signalDifference,
        this.signalRangeNormalized,
        this.distance,
        this.azimuthWeight,
        this.terminatorDistance,
        this.timeDOverC,
        this.angleFlipped,
        this.timingMode,
        this.eventType,
        value,
        this.elevationAngleDifference,
        this.timeSigma,
        this.probabilityIc,
        this.vlfExtended);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Sdq#getElevationAngleDifference() elevationAngleDifference} attribute.
   * @param value The value for elevationAngleDifference
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableSdq withElevationAngleDifference(Angle value) {
    // Same identity rule as elevationAngleCorrected.
    Angle newValue = Objects.requireNonNull(value, "elevationAngleDifference");
    if (this.elevationAngleDifference == newValue) return this;
    return new ImmutableSdq(
        this.rejectCode,
        this.infoUsed,
        this.infoProvided,
        this.infoConsistent,
        this.timeCorrected,
        this.timeDifference,
        this.azimuthCorrected,
        this.azimuthDifference,
        this.signalCorrected,
        this.signalDifference,
        this.signalRangeNormalized,
        this.distance,
        this.azimuthWeight,
        this.terminatorDistance,
        this.timeDOverC,
        this.angleFlipped,
        this.timingMode,
        this.eventType,
        this.elevationAngleCorrected,
        newValue,
        this.timeSigma,
        this.probabilityIc,
        this.vlfExtended);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link Sdq#getElevationAngleDifference() elevationAngleDifference} attribute.
   * If the new value is the same instance as the current one, no copy is made.
   * @param optional A value for elevationAngleDifference
   * @return A modified copy of {@code this} object
   */
  public final ImmutableSdq withElevationAngleDifference(Optional<? extends Angle> optional) {
    Angle value = optional.orElse(null);
    if (this.elevationAngleDifference == value) return this;
    return new ImmutableSdq(
        this.rejectCode,
        this.infoUsed,
        this.infoProvided,
        this.infoConsistent,
        this.timeCorrected,
        this.timeDifference,
        this.azimuthCorrected,
        this.azimuthDifference,
        this.signalCorrected,
        this.signalDifference,
        this.signalRangeNormalized,
        this.distance,
        this.azimuthWeight,
        this.terminatorDistance,
        this.timeDOverC,
        this.angleFlipped,
        this.timingMode,
        this.eventType,
        this.elevationAngleCorrected,
        value,
        this.timeSigma,
        this.probabilityIc,
        this.vlfExtended);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Sdq#getTimeSigma() timeSigma} attribute.
   * @param value The value for timeSigma
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableSdq withTimeSigma(DeltaNanos value) {
    // Rejects null; only the same DeltaNanos instance returns this.
    DeltaNanos newValue = Objects.requireNonNull(value, "timeSigma");
    if (this.timeSigma == newValue) return this;
    return new ImmutableSdq(
        this.rejectCode,
        this.infoUsed,
        this.infoProvided,
        this.infoConsistent,
        this.timeCorrected,
        this.timeDifference,
        this.azimuthCorrected,
        this.azimuthDifference,
        this.signalCorrected,
        this.signalDifference,
        this.signalRangeNormalized,
        this.distance,
        this.azimuthWeight,
        this.terminatorDistance,
        this.timeDOverC,
        this.angleFlipped,
        this.timingMode,
        this.eventType,
        this.elevationAngleCorrected,
        this.elevationAngleDifference,
        newValue,
        this.probabilityIc,
        this.vlfExtended);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link Sdq#getTimeSigma() timeSigma} attribute.
   * If the new value is the same instance as the current one, no copy is made.
   * @param optional A value for timeSigma
   * @return A modified copy of {@code this} object
   */
  public final ImmutableSdq withTimeSigma(Optional<? extends DeltaNanos> optional) {
    DeltaNanos value = optional.orElse(null);
    if (this.timeSigma == value) return this;
    return new ImmutableSdq(
        this.rejectCode,
        this.infoUsed,
        this.infoProvided,
        this.infoConsistent,
        this.timeCorrected,
        this.timeDifference,
        this.azimuthCorrected,
        this.azimuthDifference,
        this.signalCorrected,
        this.signalDifference,
        this.signalRangeNormalized,
        this.distance,
        this.azimuthWeight,
        this.terminatorDistance,
        this.timeDOverC,
        this.angleFlipped,
        this.timingMode,
        this.eventType,
        this.elevationAngleCorrected,
        this.elevationAngleDifference,
        value,
        this.probabilityIc,
        this.vlfExtended);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Sdq#getProbabilityIc() probabilityIc} attribute.
   * @param value The value for probabilityIc
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableSdq withProbabilityIc(float value) {
    // Same rule as withAzimuthWeight: bit-pattern equality, so NaN over NaN returns this and -0.0f
    // over 0.0f makes a copy.
    Float newValue = value;
    if (Objects.equals(this.probabilityIc, newValue)) return this;
    return new ImmutableSdq(
        this.rejectCode,
        this.infoUsed,
        this.infoProvided,
        this.infoConsistent,
        this.timeCorrected,
        this.timeDifference,
        this.azimuthCorrected,
        this.azimuthDifference,
        this.signalCorrected,
        this.signalDifference,
        this.signalRangeNormalized,
        this.distance,
        this.azimuthWeight,
        this.terminatorDistance,
        this.timeDOverC,
        this.angleFlipped,
        this.timingMode,
        this.eventType,
        this.elevationAngleCorrected,
        this.elevationAngleDifference,
        this.timeSigma,
        newValue,
        this.vlfExtended);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link Sdq#getProbabilityIc() probabilityIc} attribute.
   * An equality comparison is used on non-null values, such that if the value of 'probabilityIc' equals to the previous value, no copy is made.
   * @param optional A value for probabilityIc
   * @return A modified copy of {@code this} object
   */
  public final ImmutableSdq withProbabilityIc(Optional<Float> optional) {
    // An empty Optional clears probabilityIc; when it is already absent, this is returned
    // unchanged.
    Float value = optional.orElse(null);
    if (Objects.equals(this.probabilityIc, value)) return this;
    return new ImmutableSdq(
        this.rejectCode,
        this.infoUsed,
        this.infoProvided,
        this.infoConsistent,
        this.timeCorrected,
        this.timeDifference,
        this.azimuthCorrected,
        this.azimuthDifference,
        this.signalCorrected,
        this.signalDifference,
        this.signalRangeNormalized,
        this.distance,
        this.azimuthWeight,
        this.terminatorDistance,
        this.timeDOverC,
        this.angleFlipped,
        this.timingMode,
        this.eventType,
        this.elevationAngleCorrected,
        this.elevationAngleDifference,
        this.timeSigma,
        value,
        this.vlfExtended);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Sdq#getVlfExtended() vlfExtended} attribute.
   * @param value The value for vlfExtended
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableSdq withVlfExtended(SdqVlf value) {
    // Rejects null; only the same SdqVlf instance returns this.
    SdqVlf newValue = Objects.requireNonNull(value, "vlfExtended");
    if (this.vlfExtended == newValue) return this;
    return new ImmutableSdq(
        this.rejectCode,
        this.infoUsed,
        this.infoProvided,
        this.infoConsistent,
        this.timeCorrected,
        this.timeDifference,
        this.azimuthCorrected,
        this.azimuthDifference,
        this.signalCorrected,
        this.signalDifference,
        this.signalRangeNormalized,
        this.distance,
        this.azimuthWeight,
        this.terminatorDistance,
        this.timeDOverC,
        this.angleFlipped,
        this.timingMode,
        this.eventType,
        this.elevationAngleCorrected,
        this.elevationAngleDifference,
        this.timeSigma,
        this.probabilityIc,
        newValue);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link Sdq#getVlfExtended() vlfExtended} attribute.
   * If the new value is the same instance as the current one, no copy is made.
   * @param optional A value for vlfExtended
   * @return A modified copy of {@code this} object
   */
  public final ImmutableSdq withVlfExtended(Optional<? extends SdqVlf> optional) {
    // An empty Optional clears vlfExtended in the copy.
    SdqVlf value = optional.orElse(null);
    if (this.vlfExtended == value) return this;
    return new ImmutableSdq(
        this.rejectCode,
        this.infoUsed,
        this.infoProvided,
        this.infoConsistent,
        this.timeCorrected,
        this.timeDifference,
        this.azimuthCorrected,
        this.azimuthDifference,
        this.signalCorrected,
        this.signalDifference,
        this.signalRangeNormalized,
        this.distance,
        this.azimuthWeight,
        this.terminatorDistance,
        this.timeDOverC,
        this.angleFlipped,
        this.timingMode,
        this.eventType,
        this.elevationAngleCorrected,
        this.elevationAngleDifference,
        this.timeSigma,
        this.probabilityIc,
        value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableSdq} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    // Only ImmutableSdq instances can compare equal. Another Sdq implementation holding the same
    // values is not equal to this one, and since the class is final there are no subclasses to
    // consider.
    if (this == another) return true;
    return another instanceof ImmutableSdq
        && equalTo((ImmutableSdq) another);
  }

  /**
   * timingMode and eventType use plain equals because both constructors guarantee them non-null;
   * every other attribute may be null and goes through Objects.equals. The Float attributes
   * compare by bit pattern, so two NaN weights are equal.
   */
  private boolean equalTo(ImmutableSdq another) {
    return Objects.equals(rejectCode, another.rejectCode)
        && Objects.equals(infoUsed, another.infoUsed)
        && Objects.equals(infoProvided, another.infoProvided)
        && Objects.equals(infoConsistent, another.infoConsistent)
        && Objects.equals(timeCorrected, another.timeCorrected)
        && Objects.equals(timeDifference, another.timeDifference)
        && Objects.equals(azimuthCorrected, another.azimuthCorrected)
        && Objects.equals(azimuthDifference, another.azimuthDifference)
        && Objects.equals(signalCorrected, another.signalCorrected)
        && Objects.equals(signalDifference, another.signalDifference)
        && Objects.equals(signalRangeNormalized, another.signalRangeNormalized)
        && Objects.equals(distance, another.distance)
        && Objects.equals(azimuthWeight, another.azimuthWeight)
        && Objects.equals(terminatorDistance, another.terminatorDistance)
        && Objects.equals(timeDOverC, another.timeDOverC)
        && Objects.equals(angleFlipped, another.angleFlipped)
        && timingMode.equals(another.timingMode)
        && eventType.equals(another.eventType)
        && Objects.equals(elevationAngleCorrected, another.elevationAngleCorrected)
        && Objects.equals(elevationAngleDifference, another.elevationAngleDifference)
        && Objects.equals(timeSigma, another.timeSigma)
        && Objects.equals(probabilityIc, another.probabilityIc)
        && Objects.equals(vlfExtended, another.vlfExtended);
  }

  /**
   * Computes a hash code from attributes: {@code rejectCode}, {@code infoUsed}, {@code infoProvided}, {@code infoConsistent}, {@code timeCorrected}, {@code timeDifference}, {@code azimuthCorrected}, {@code azimuthDifference}, {@code signalCorrected}, {@code signalDifference}, {@code signalRangeNormalized}, {@code distance}, {@code azimuthWeight}, {@code terminatorDistance}, {@code timeDOverC}, {@code angleFlipped}, {@code timingMode}, {@code eventType}, {@code elevationAngleCorrected}, {@code elevationAngleDifference}, {@code timeSigma}, {@code probabilityIc}, {@code vlfExtended}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Each step h += (h << 5) + x computes h = 33 * h + x, starting from 5381. For example, a
    // first attribute hashing to 7 gives 5381 * 33 + 7 = 177580. A null attribute adds 0 but still
    // multiplies h, so attribute order affects the result. The int arithmetic wraps silently on
    // overflow.
    int h = 5381;
    h += (h << 5) + Objects.hashCode(rejectCode);
    h += (h << 5) + Objects.hashCode(infoUsed);
    h += (h << 5) + Objects.hashCode(infoProvided);
    h += (h << 5) + Objects.hashCode(infoConsistent);
    h += (h << 5) + Objects.hashCode(timeCorrected);
    h += (h << 5) + Objects.hashCode(timeDifference);
    h += (h << 5) + Objects.hashCode(azimuthCorrected);
    h += (h << 5) + Objects.hashCode(azimuthDifference);
    h += (h << 5) + Objects.hashCode(signalCorrected);
    h += (h << 5) + Objects.hashCode(signalDifference);
    h += (h << 5) + Objects.hashCode(signalRangeNormalized);
    h += (h << 5) + Objects.hashCode(distance);
    h += (h << 5) + Objects.hashCode(azimuthWeight);
    h += (h << 5) + Objects.hashCode(terminatorDistance);
    h += (h << 5) + Objects.hashCode(timeDOverC);
    h += (h << 5) + Objects.hashCode(angleFlipped);
    // Called directly without a null guard, since timingMode and eventType are never null.
    h += (h << 5) + timingMode.hashCode();
    h += (h << 5) + eventType.hashCode();
    h += (h << 5) + Objects.hashCode(elevationAngleCorrected);
    h += (h << 5) + Objects.hashCode(elevationAngleDifference);
    h += (h << 5) + Objects.hashCode(timeSigma);
    h += (h << 5) + Objects.hashCode(probabilityIc);
    h += (h << 5) + Objects.hashCode(vlfExtended);
    return h;
  }

  /**
   * Prints the immutable value {@code Sdq} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    // 4 is the length of "Sdq{". A longer builder means an attribute has already been written, so
    // the next one needs a ", " separator first.
    StringBuilder builder = new StringBuilder("Sdq{");
    if (rejectCode != null) {
      builder.append("rejectCode=").append(rejectCode);
    }
    if (infoUsed != null) {
      if (builder.length() > 4) builder.append(", ");
      builder.append("infoUsed=").append(infoUsed);
    }
    if (infoProvided != null) {
      if (builder.length() > 4) builder.append(", ");
      builder.append("infoProvided=").append(infoProvided);
    }
    if (infoConsistent != null) {
      if (builder.length() > 4) builder.append(", ");
      builder.append("infoConsistent=").append(infoConsistent);
    }
    if (timeCorrected != null) {
      if (builder.length() > 4) builder.append(", ");
      builder.append("timeCorrected=").append(timeCorrected);
    }
    if (timeDifference != null) {
      if (builder.length() > 4) builder.append(", ");
      builder.append("timeDifference=").append(timeDifference);
    }
    if (azimuthCorrected != null) {
      if (builder.length() > 4) builder.append(", ");
      builder.append("azimuthCorrected=").append(azimuthCorrected);
    }
    if (azimuthDifference != null) {
      if (builder.length() > 4) builder.append(", ");
      builder.append("azimuthDifference=").append(azimuthDifference);
    }
    if (signalCorrected != null) {
      if (builder.length() > 4) builder.append(", ");
      builder.append("signalCorrected=").append(signalCorrected);
    }
    if (signalDifference != null) {
      if (builder.length() > 4) builder.append(", ");
      builder.append("signalDifference=").append(signalDifference);
    }
    if (signalRangeNormalized != null) {
      if (builder.length() > 4) builder.append(", ");
      builder.append("signalRangeNormalized=").append(signalRangeNormalized);
    }
    if (distance != null) {
      if (builder.length() > 4) builder.append(", ");
      builder.append("distance=").append(distance);
    }
    if (azimuthWeight != null) {
      if (builder.length() > 4) builder.append(", ");
      builder.append("azimuthWeight=").append(azimuthWeight);
    }
    if (terminatorDistance != null) {
      if (builder.length() > 4) builder.append(", ");
      builder.append("terminatorDistance=").append(terminatorDistance);
    }
    if (timeDOverC != null) {
      if (builder.length() > 4) builder.append(", ");
      builder.append("timeDOverC=").append(timeDOverC);
    }
    if (angleFlipped != null) {
      if (builder.length() > 4) builder.append(", ");
      builder.append("angleFlipped=").append(angleFlipped);
    }
    // The first mandatory attribute still needs the length test, because every attribute before it
    // may be absent.
    if (builder.length() > 4) builder.append(", ");
    builder.append("timingMode=").append(timingMode);
    // From here the separator is unconditional, since timingMode has always been written by now.
    // With no optional values present, the output is "Sdq{timingMode=A, eventType=B}", where A and
    // B stand for the two values.
    builder.append(", ");
    builder.append("eventType=").append(eventType);
    if (elevationAngleCorrected != null) {
      builder.append(", ");
      builder.append("elevationAngleCorrected=").append(elevationAngleCorrected);
    }
    if (elevationAngleDifference != null) {
      builder.append(", ");
      builder.append("elevationAngleDifference=").append(elevationAngleDifference);
    }
    if (timeSigma != null) {
      builder.append(", ");
      builder.append("timeSigma=").append(timeSigma);
    }
    if (probabilityIc != null) {
      builder.append(", ");
      builder.append("probabilityIc=").append(probabilityIc);
    }
    if (vlfExtended != null) {
      builder.append(", ");
      builder.append("vlfExtended=").append(vlfExtended);
    }
    // Absent optionals are left out entirely, not printed as empty.
    return builder.append("}").toString();
  }

  /**
   * Creates an immutable copy of a {@link Sdq} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable Sdq instance
   */
  public static ImmutableSdq copyOf(Sdq instance) {
    // An ImmutableSdq is returned as is; it cannot change, so a copy would add nothing.
    if (instance instanceof ImmutableSdq) {
      return (ImmutableSdq) instance;
    }
    // Any other implementation is read through its accessors. If its getTimingMode or getEventType
    // returns null, from throws NullPointerException.
    return ImmutableSdq.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableSdq ImmutableSdq}.
   * <pre>
   * ImmutableSdq.builder()
   *    .rejectCode(RejectCodes) // optional {@link Sdq#getRejectCode() rejectCode}
   *    .infoUsed(Usage) // optional {@link Sdq#getInfoUsed() infoUsed}
   *    .infoProvided(Usage) // optional {@link Sdq#getInfoProvided() infoProvided}
   *    .infoConsistent(Usage) // optional {@link Sdq#getInfoConsistent() infoConsistent}
   *    .timeCorrected(TimeNanos) // optional {@link Sdq#getTimeCorrected() timeCorrected}
   *    .timeDifference(DeltaNanos) // optional {@link Sdq#getTimeDifference() timeDifference}
   *    .azimuthCorrected(Angle) // optional {@link Sdq#getAzimuthCorrected() azimuthCorrected}
   *    .azimuthDifference(Angle) // optional {@link Sdq#getAzimuthDifference() azimuthDifference}
   *    .signalCorrected(SensorSignalStrength) // optional {@link Sdq#getSignalCorrected() signalCorrected}
   *    .signalDifference(SourceSignalStrength) // optional {@link Sdq#getSignalDifference() signalDifference}
   *    .signalRangeNormalized(SourceSignalStrength) // optional {@link Sdq#getSignalRangeNormalized() signalRangeNormalized}
   *    .distance(Distance) // optional {@link Sdq#getDistance() distance}
   *    .azimuthWeight(Float) // optional {@link Sdq#getAzimuthWeight() azimuthWeight}
   *    .terminatorDistance(Distance) // optional {@link Sdq#getTerminatorDistance() terminatorDistance}
   *    .timeDOverC(TimeNanos) // optional {@link Sdq#getTimeDOverC() timeDOverC}
   *    .angleFlipped(Byte) // optional {@link Sdq#getAngleFlipped() angleFlipped}
   *    .timingMode(TimingMode) // optional {@link Sdq#getTimingMode() timingMode}
   *    .eventType(LightningClassification) // optional {@link Sdq#getEventType() eventType}
   *    .elevationAngleCorrected(Angle) // optional {@link Sdq#getElevationAngleCorrected() elevationAngleCorrected}
   *    .elevationAngleDifference(Angle) // optional {@link Sdq#getElevationAngleDifference() elevationAngleDifference}
   *    .timeSigma(DeltaNanos) // optional {@link Sdq#getTimeSigma() timeSigma}
   *    .probabilityIc(Float) // optional {@link Sdq#getProbabilityIc() probabilityIc}
   *    .vlfExtended(SdqVlf) // optional {@link Sdq#getVlfExtended() vlfExtended}
   *    .build();
   * </pre>
   * @return A new ImmutableSdq builder
   */
  public static ImmutableSdq.Builder builder() {
    return new ImmutableSdq.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableSdq ImmutableSdq}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static final class Builder {
    /**
     * A null here means the attribute was not set. For timingMode and eventType, null makes the
     * constructor fall back to the interface default.
     */
    private @Nullable RejectCodes rejectCode;
    private @Nullable Usage infoUsed;
    private @Nullable Usage infoProvided;
    private @Nullable Usage infoConsistent;
    private @Nullable TimeNanos timeCorrected;
    private @Nullable DeltaNanos timeDifference;
    private @Nullable Angle azimuthCorrected;
    private @Nullable Angle azimuthDifference;
    private @Nullable SensorSignalStrength signalCorrected;
    private @Nullable SourceSignalStrength signalDifference;
    private @Nullable SourceSignalStrength signalRangeNormalized;
    private @Nullable Distance distance;
    private @Nullable Float azimuthWeight;
    private @Nullable Distance terminatorDistance;
    private @Nullable TimeNanos timeDOverC;
    private @Nullable Byte angleFlipped;
    private @Nullable TimingMode timingMode;
    private @Nullable LightningClassification eventType;
    private @Nullable Angle elevationAngleCorrected;
    private @Nullable Angle elevationAngleDifference;
    private @Nullable DeltaNanos timeSigma;
    private @Nullable Float probabilityIc;
    private @Nullable SdqVlf vlfExtended;

    /**
     * Private, so builders only come from ImmutableSdq.builder().
     */
    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code Sdq} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(Sdq instance) {
      // A null instance throws before any builder field is touched.
      Objects.requireNonNull(instance, "instance");
      Optional<RejectCodes> rejectCodeOptional = instance.getRejectCode();
      // Only present values overwrite. An attribute already set on this builder survives when the
      // instance leaves it absent.
      if (rejectCodeOptional.isPresent()) {
        rejectCode(rejectCodeOptional);
      }
      Optional<Usage> infoUsedOptional = instance.getInfoUsed();
      if (infoUsedOptional.isPresent()) {
        infoUsed(infoUsedOptional);
      }
      Optional<Usage> infoProvidedOptional = instance.getInfoProvided();
      if (infoProvidedOptional.isPresent()) {
        infoProvided(infoProvidedOptional);
      }
      Optional<Usage> infoConsistentOptional = instance.getInfoConsistent();
      if (infoConsistentOptional.isPresent()) {
        infoConsistent(infoConsistentOptional);
      }
      Optional<TimeNanos> timeCorrectedOptional = instance.getTimeCorrected();
      if (timeCorrectedOptional.isPresent()) {
        timeCorrected(timeCorrectedOptional);
      }
      Optional<DeltaNanos> timeDifferenceOptional = instance.getTimeDifference();
      if (timeDifferenceOptional.isPresent()) {
        timeDifference(timeDifferenceOptional);
      }
      Optional<Angle> azimuthCorrectedOptional = instance.getAzimuthCorrected();
      if (azimuthCorrectedOptional.isPresent()) {
        azimuthCorrected(azimuthCorrectedOptional);
      }
      Optional<Angle> azimuthDifferenceOptional = instance.getAzimuthDifference();
      if (azimuthDifferenceOptional.isPresent()) {
        azimuthDifference(azimuthDifferenceOptional);
      }
      Optional<SensorSignalStrength> signalCorrectedOptional = instance.getSignalCorrected();
      if (signalCorrectedOptional.isPresent()) {
        signalCorrected(signalCorrectedOptional);
      }
      Optional<SourceSignalStrength> signalDifferenceOptional = instance.getSignalDifference();
      if (signalDifferenceOptional.isPresent()) {
        signalDifference(signalDifferenceOptional);
      }
      Optional<SourceSignalStrength> signalRangeNormalizedOptional = instance.getSignalRangeNormalized();
      if (signalRangeNormalizedOptional.isPresent()) {
        signalRangeNormalized(signalRangeNormalizedOptional);
      }
      Optional<Distance> distanceOptional = instance.getDistance();
      if (distanceOptional.isPresent()) {
        distance(distanceOptional);
      }
      Optional<Float> azimuthWeightOptional = instance.getAzimuthWeight();
      if (azimuthWeightOptional.isPresent()) {
        azimuthWeight(azimuthWeightOptional);
      }
      Optional<Distance> terminatorDistanceOptional = instance.getTerminatorDistance();
      if (terminatorDistanceOptional.isPresent()) {
        terminatorDistance(terminatorDistanceOptional);
      }
      Optional<TimeNanos> timeDOverCOptional = instance.getTimeDOverC();
      if (timeDOverCOptional.isPresent()) {
        timeDOverC(timeDOverCOptional);
      }
      Optional<Byte> angleFlippedOptional = instance.getAngleFlipped();
      if (angleFlippedOptional.isPresent()) {
        angleFlipped(angleFlippedOptional);
      }
      // timingMode and eventType are always copied and replace builder values. A null from the
      // instance throws here, and the builder keeps the attributes already copied above. The copy
      // then holds the resolved value, so the new instance does not consult the interface default
      // for these two.
      timingMode(instance.getTimingMode());
      eventType(instance.getEventType());
      Optional<Angle> elevationAngleCorrectedOptional = instance.getElevationAngleCorrected();
      if (elevationAngleCorrectedOptional.isPresent()) {
        elevationAngleCorrected(elevationAngleCorrectedOptional);
      }
      Optional<Angle> elevationAngleDifferenceOptional = instance.getElevationAngleDifference();
      if (elevationAngleDifferenceOptional.isPresent()) {
        elevationAngleDifference(elevationAngleDifferenceOptional);
      }
      Optional<DeltaNanos> timeSigmaOptional = instance.getTimeSigma();
      if (timeSigmaOptional.isPresent()) {
        timeSigma(timeSigmaOptional);
      }
      Optional<Float> probabilityIcOptional = instance.getProbabilityIc();
      if (probabilityIcOptional.isPresent()) {
        probabilityIc(probabilityIcOptional);
      }
      Optional<SdqVlf> vlfExtendedOptional = instance.getVlfExtended();
      if (vlfExtendedOptional.isPresent()) {
        vlfExtended(vlfExtendedOptional);
      }
      // Returns the same builder, so from can be chained with setters that override the copied
      // values.
      return this;
    }

    /**
     * Initializes the value for the {@link Sdq#getRejectCode() rejectCode} attribute.
     * @param rejectCode The value for rejectCode 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder rejectCode(RejectCodes rejectCode) {
      // A null argument is rejected; to unset rejectCode, pass Optional.empty() to the other
      // overload.
      this.rejectCode = Objects.requireNonNull(rejectCode, "rejectCode");
      return this;
    }

    /**
     * Initializes the optional value {@link Sdq#getRejectCode() rejectCode} to rejectCode.
     * @param rejectCode The value for rejectCode
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder rejectCode(Optional<? extends RejectCodes> rejectCode) {
      // An empty Optional resets the attribute to unset, replacing any earlier value. A null
      // Optional throws NullPointerException.
      this.rejectCode = rejectCode.orElse(null);
      return this;
    }

    /**
     * Initializes the value for the {@link Sdq#getInfoUsed() infoUsed} attribute.
     * @param infoUsed The value for infoUsed 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder infoUsed(Usage infoUsed) {
      // Rejects null; the Optional overload clears the value.
      this.infoUsed = Objects.requireNonNull(infoUsed, "infoUsed");
      return this;
    }

    /**
     * Initializes the optional value {@link Sdq#getInfoUsed() infoUsed} to infoUsed.
     * @param infoUsed The value for infoUsed
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder infoUsed(Optional<? extends Usage> infoUsed) {
      // An empty Optional resets infoUsed to unset.
      this.infoUsed = infoUsed.orElse(null);
      return this;
    }

    /**
     * Initializes the value for the {@link Sdq#getInfoProvided() infoProvided} attribute.
     * @param infoProvided The value for infoProvided 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder infoProvided(Usage infoProvided) {
      // Rejects null; the Optional overload clears the value.
      this.infoProvided = Objects.requireNonNull(infoProvided, "infoProvided");
      return this;
    }

    /**
     * Initializes the optional value {@link Sdq#getInfoProvided() infoProvided} to infoProvided.
     * @param infoProvided The value for infoProvided
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder infoProvided(Optional<? extends Usage> infoProvided) {
      this.infoProvided = infoProvided.orElse(null);
      return this;
    }

    /**
     * Initializes the value for the {@link Sdq#getInfoConsistent() infoConsistent} attribute.
     * @param infoConsistent The value for infoConsistent 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder infoConsistent(Usage infoConsistent) {
      // Rejects null; the Optional overload clears the value.
      this.infoConsistent = Objects.requireNonNull(infoConsistent, "infoConsistent");
      return this;
    }

    /**
     * Initializes the optional value {@link Sdq#getInfoConsistent() infoConsistent} to infoConsistent.
     * @param infoConsistent The value for infoConsistent
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder infoConsistent(Optional<? extends Usage> infoConsistent) {
      this.infoConsistent = infoConsistent.orElse(null);
      return this;
    }

    /**
     * Initializes the value for the {@link Sdq#getTimeCorrected() timeCorrected} attribute.
     * @param timeCorrected The value for timeCorrected 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder timeCorrected(TimeNanos timeCorrected) {
      // Rejects null; the Optional overload clears the value.
      this.timeCorrected = Objects.requireNonNull(timeCorrected, "timeCorrected");
      return this;
    }

    /**
     * Initializes the optional value {@link Sdq#getTimeCorrected() timeCorrected} to timeCorrected.
     * @param timeCorrected The value for timeCorrected
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder timeCorrected(Optional<? extends TimeNanos> timeCorrected) {
      this.timeCorrected = timeCorrected.orElse(null);
      return this;
    }

    /**
     * Initializes the value for the {@link Sdq#getTimeDifference() timeDifference} attribute.
     * @param timeDifference The value for timeDifference 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder timeDifference(DeltaNanos timeDifference) {
      this.timeDifference = Objects.requireNonNull(timeDifference, "timeDifference");
      return this;
    }

    /**
     * Initializes the optional value {@link Sdq#getTimeDifference() timeDifference} to timeDifference.
     * @param timeDifference The value for timeDifference
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder timeDifference(Optional<? extends DeltaNanos> timeDifference) {
      this.timeDifference = timeDifference.orElse(null);
      return this;
    }

    /**
     * Initializes the value for the {@link Sdq#getAzimuthCorrected() azimuthCorrected} attribute.
     * @param azimuthCorrected The value for azimuthCorrected 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder azimuthCorrected(Angle azimuthCorrected) {
      // Rejects null; the Optional overload clears the value.
      this.azimuthCorrected = Objects.requireNonNull(azimuthCorrected, "azimuthCorrected");
      return this;
    }

    /**
     * Initializes the optional value {@link Sdq#getAzimuthCorrected() azimuthCorrected} to azimuthCorrected.
     * @param azimuthCorrected The value for azimuthCorrected
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder azimuthCorrected(Optional<? extends Angle> azimuthCorrected) {
      this.azimuthCorrected = azimuthCorrected.orElse(null);
      return this;
    }

    /**
     * Initializes the value for the {@link Sdq#getAzimuthDifference() azimuthDifference} attribute.
     * @param azimuthDifference The value for azimuthDifference 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder azimuthDifference(Angle azimuthDifference) {
      this.azimuthDifference = Objects.requireNonNull(azimuthDifference, "azimuthDifference");
      return this;
    }

    /**
     * Initializes the optional value {@link Sdq#getAzimuthDifference() azimuthDifference} to azimuthDifference.
     * @param azimuthDifference The value for azimuthDifference
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder azimuthDifference(Optional<? extends Angle> azimuthDifference) {
      this.azimuthDifference = azimuthDifference.orElse(null);
      return this;
    }

    /**
     * Initializes the value for the {@link Sdq#getSignalCorrected() signalCorrected} attribute.
     * @param signalCorrected The value for signalCorrected 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder signalCorrected(SensorSignalStrength signalCorrected) {
      this.signalCorrected = Objects.requireNonNull(signalCorrected, "signalCorrected");
      return this;
    }

    /**
     * Initializes the optional value {@link Sdq#getSignalCorrected() signalCorrected} to signalCorrected.
     * @param signalCorrected The value for signalCorrected
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder signalCorrected(Optional<? extends SensorSignalStrength> signalCorrected) {
      this.signalCorrected = signalCorrected.orElse(null);
      return this;
    }

    /**
     * Initializes the value for the {@link Sdq#getSignalDifference() signalDifference} attribute.
     * @param signalDifference The value for signalDifference 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder signalDifference(SourceSignalStrength signalDifference) {
      this.signalDifference = Objects.requireNonNull(signalDifference, "signalDifference");
      return this;
    }

    /**
     * Initializes the optional value {@link Sdq#getSignalDifference() signalDifference} to signalDifference.
     * @param signalDifference The value for signalDifference
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder signalDifference(Optional<? extends SourceSignalStrength> signalDifference) {
      this.signalDifference = signalDifference.orElse(null);
      return this;
    }

    /**
     * Initializes the value for the {@link Sdq#getSignalRangeNormalized() signalRangeNormalized} attribute.
     * @param signalRangeNormalized The value for signalRangeNormalized 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder signalRangeNormalized(SourceSignalStrength signalRangeNormalized) {
      this.signalRangeNormalized = Objects.requireNonNull(signalRangeNormalized, "signalRangeNormalized");
      return this;
    }

    /**
     * Initializes the optional value {@link Sdq#getSignalRangeNormalized() signalRangeNormalized} to signalRangeNormalized.
     * @param signalRangeNormalized The value for signalRangeNormalized
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder signalRangeNormalized(Optional<? extends SourceSignalStrength> signalRangeNormalized) {
      this.signalRangeNormalized = signalRangeNormalized.orElse(null);
      return this;
    }

    /**
     * Initializes the value for the {@link Sdq#getDistance() distance} attribute.
     * @param distance The value for distance 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder distance(Distance distance) {
      // Rejects null; the Optional overload clears the value.
      this.distance = Objects.requireNonNull(distance, "distance");
      return this;
    }

    /**
     * Initializes the optional value {@link Sdq#getDistance() distance} to distance.
     * @param distance The value for distance
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder distance(Optional<? extends Distance> distance) {
      this.distance = distance.orElse(null);
      return this;
    }

    /**
     * Initializes the value for the {@link Sdq#getAzimuthWeight() azimuthWeight} attribute.
     * @param azimuthWeight The value for azimuthWeight 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder azimuthWeight(float azimuthWeight) {
      // The parameter is a primitive that gets boxed, so no null check is needed. Only the
      // Optional overload can unset azimuthWeight.
      this.azimuthWeight = azimuthWeight;
      return this;
    }

    /**
     * Initializes the optional value {@link Sdq#getAzimuthWeight() azimuthWeight} to azimuthWeight.
     * @param azimuthWeight The value for azimuthWeight
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder azimuthWeight(Optional<Float> azimuthWeight) {
      // An empty Optional resets azimuthWeight to unset.
      this.azimuthWeight = azimuthWeight.orElse(null);
      return this;
    }

    /**
     * Initializes the value for the {@link Sdq#getTerminatorDistance() terminatorDistance} attribute.
     * @param terminatorDistance The value for terminatorDistance 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder terminatorDistance(Distance terminatorDistance) {
      this.terminatorDistance = Objects.requireNonNull(terminatorDistance, "terminatorDistance");
      return this;
    }

    /**
     * Initializes the optional value {@link Sdq#getTerminatorDistance() terminatorDistance} to terminatorDistance.
     * @param terminatorDistance The value for terminatorDistance
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder terminatorDistance(Optional<? extends Distance> terminatorDistance) {
      this.terminatorDistance = terminatorDistance.orElse(null);
      return this;
    }

    /**
     * Initializes the value for the {@link Sdq#getTimeDOverC() timeDOverC} attribute.
     * @param timeDOverC The value for timeDOverC 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder timeDOverC(TimeNanos timeDOverC) {
      this.timeDOverC = Objects.requireNonNull(timeDOverC, "timeDOverC");
      return this;
    }

    /**
     * Initializes the optional value {@link Sdq#getTimeDOverC() timeDOverC} to timeDOverC.
     * @param timeDOverC The value for timeDOverC
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder timeDOverC(Optional<? extends TimeNanos> timeDOverC) {
      this.timeDOverC = timeDOverC.orElse(null);
      return this;
    }

    /**
     * Initializes the value for the {@link Sdq#getAngleFlipped() angleFlipped} attribute.
     * @param angleFlipped The value for angleFlipped 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder angleFlipped(byte angleFlipped) {
      // A primitive byte, boxed on assignment; unsetting goes through the Optional overload.
      this.angleFlipped = angleFlipped;
      return this;
    }

    /**
     * Initializes the optional value {@link Sdq#getAngleFlipped() angleFlipped} to angleFlipped.
     * @param angleFlipped The value for angleFlipped
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder angleFlipped(Optional<Byte> angleFlipped) {
      this.angleFlipped = angleFlipped.orElse(null);
      return this;
    }

    /**
     * Initializes the value for the {@link Sdq#getTimingMode() timingMode} attribute.
     * @param timingMode The value for timingMode 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder timingMode(TimingMode timingMode) {
      // There is no Optional overload. Once timingMode is set on this builder, it cannot go back
      // to the interface default.
      this.timingMode = Objects.requireNonNull(timingMode, "timingMode");
      return this;
    }

    /**
     * Initializes the value for the {@link Sdq#getEventType() eventType} attribute.
     * @param eventType The value for eventType 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder eventType(LightningClassification eventType) {
      // As with timingMode, once set, eventType cannot be reset to the interface default on this
      // builder.
      this.eventType = Objects.requireNonNull(eventType, "eventType");
      return this;
    }

    /**
     * Initializes the value for the {@link Sdq#getElevationAngleCorrected() elevationAngleCorrected} attribute.
     * @param elevationAngleCorrected The value for elevationAngleCorrected 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder elevationAngleCorrected(Angle elevationAngleCorrected) {
      this.elevationAngleCorrected = Objects.requireNonNull(elevationAngleCorrected, "elevationAngleCorrected");
      return this;
    }

    /**
     * Initializes the optional value {@link Sdq#getElevationAngleCorrected() elevationAngleCorrected} to elevationAngleCorrected.
     * @param elevationAngleCorrected The value for elevationAngleCorrected
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder elevationAngleCorrected(Optional<? extends Angle> elevationAngleCorrected) {
      this.elevationAngleCorrected = elevationAngleCorrected.orElse(null);
      return this;
    }

    /**
     * Initializes the value for the {@link Sdq#getElevationAngleDifference() elevationAngleDifference} attribute.
     * @param elevationAngleDifference The value for elevationAngleDifference 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder elevationAngleDifference(Angle elevationAngleDifference) {
      this.elevationAngleDifference = Objects.requireNonNull(elevationAngleDifference, "elevationAngleDifference");
      return this;
    }

    /**
     * Initializes the optional value {@link Sdq#getElevationAngleDifference() elevationAngleDifference} to elevationAngleDifference.
     * @param elevationAngleDifference The value for elevationAngleDifference
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder elevationAngleDifference(Optional<? extends Angle> elevationAngleDifference) {
      this.elevationAngleDifference = elevationAngleDifference.orElse(null);
      return this;
    }

    /**
     * Initializes the value for the {@link Sdq#getTimeSigma() timeSigma} attribute.
     * @param timeSigma The value for timeSigma 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder timeSigma(DeltaNanos timeSigma) {
      this.timeSigma = Objects.requireNonNull(timeSigma, "timeSigma");
      return this;
    }

    /**
     * Initializes the optional value {@link Sdq#getTimeSigma() timeSigma} to timeSigma.
     * @param timeSigma The value for timeSigma
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder timeSigma(Optional<? extends DeltaNanos> timeSigma) {
      this.timeSigma = timeSigma.orElse(null);
      return this;
    }

    /**
     * Initializes the value for the {@link Sdq#getProbabilityIc() probabilityIc} attribute.
     * @param probabilityIc The value for probabilityIc 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder probabilityIc(float probabilityIc) {
      // A primitive float, boxed on assignment; the Optional overload unsets it.
      this.probabilityIc = probabilityIc;
      return this;
    }

    /**
     * Initializes the optional value {@link Sdq#getProbabilityIc() probabilityIc} to probabilityIc.
     * @param probabilityIc The value for probabilityIc
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder probabilityIc(Optional<Float> probabilityIc) {
      this.probabilityIc = probabilityIc.orElse(null);
      return this;
    }

    /**
     * Initializes the value for the {@link Sdq#getVlfExtended() vlfExtended} attribute.
     * @param vlfExtended The value for vlfExtended 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder vlfExtended(SdqVlf vlfExtended) {
      // Rejects null; the Optional overload clears the value.
      this.vlfExtended = Objects.requireNonNull(vlfExtended, "vlfExtended");
      return this;
    }

    /**
     * Initializes the optional value {@link Sdq#getVlfExtended() vlfExtended} to vlfExtended.
     * @param vlfExtended The value for vlfExtended
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder vlfExtended(Optional<? extends SdqVlf> vlfExtended) {
      this.vlfExtended = vlfExtended.orElse(null);
      return this;
    }

    /**
     * Builds a new {@link ImmutableSdq ImmutableSdq}.
     * @return An immutable instance of Sdq
     * @throws java.lang.IllegalStateException if the attribute initializers form a cycle
     */
    public ImmutableSdq build() {
      // Each call creates a new instance, and the builder keeps its state for further builds.
      // Later builder changes do not reach instances already built, though both hold the same
      // attribute object references. It throws IllegalStateException when the interface defaults
      // form a cycle.
      return new ImmutableSdq(this);
    }
  }
}
