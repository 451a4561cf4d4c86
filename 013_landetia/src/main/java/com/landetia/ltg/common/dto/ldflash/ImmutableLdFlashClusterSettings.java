package com.landetia.ltg.common.dto.ldflash;

import com.landetia.ltg.common.dto.units.DeltaNanos;
import com.landetia.ltg.common.dto.units.Distance;

import java.util.ArrayList;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * This is an immutable settings value. Attributes not set on the builder take the values of
 * LdFlashClusterSettings' default methods, resolved once during construction. Every reference
 * attribute is non-null after construction.
 */
@ParametersAreNonnullByDefault
@Immutable
public final class ImmutableLdFlashClusterSettings
    implements LdFlashClusterSettings {
  /**
   * These are non-null after either constructor completes. They are assigned only from resolved
   * shim values or from the with* arguments.
   */
  private final DeltaNanos maxFlashDuration;
  private final DeltaNanos maxFlashAge;
  private final boolean isIncludeBadPositions;
  private final boolean isUseBestPosition;
  private final boolean isUseLargestAmplitude;
  private final boolean isAllowMixedPolarityCg;
  private final Distance nominalDistanceCg;
  private final Distance maximumDistanceCg;
  private final DeltaNanos maxInterstrokeTimeCg;
  private final float ellipseScalingFactorCg;
  private final int maxMultiplicityCg;
  private final Distance nominalDistanceIc;
  private final Distance maximumDistanceIc;
  private final DeltaNanos maxInterpulseTimeIc;
  private final float ellipseScalingFactorIc;
  private final int maxPulseCountIc;
  private final boolean isIgnoreMissingIc;
  private final Distance nominalDistanceHybrid;
  private final Distance maxDistanceHybrid;
  private final DeltaNanos maxInterpulseTimeHybrid;
  /**
   * These are the build stages for each attribute in the shim. -1 means its default is being
   * computed, 0 means nothing is stored yet, and 1 means a value is stored and may be returned. No
   * other value is ever assigned.
   */
  private static final int STAGE_INITIALIZING = -1;
  private static final int STAGE_UNINITIALIZED = 0;
  private static final int STAGE_INITIALIZED = 1;

  /**
   * This constructor is reached only through Builder.build().
   */
  private ImmutableLdFlashClusterSettings(Builder builder) {
    // Explicit builder values must reach the shim before any getter is read below. A default that
    // reads another attribute then sees that attribute's explicit value, not its default. For
    // reference attributes, null means "not set", because the builder setters reject null.
    // Primitive attributes use the builder's opt bits instead.
    if (builder.maxFlashDuration != null) {
      initShim.maxFlashDuration(builder.maxFlashDuration);
    }
    if (builder.maxFlashAge != null) {
      initShim.maxFlashAge(builder.maxFlashAge);
    }
    if (builder.isIncludeBadPositionsIsSet()) {
      initShim.isIncludeBadPositions(builder.isIncludeBadPositions);
    }
    if (builder.isUseBestPositionIsSet()) {
      initShim.isUseBestPosition(builder.isUseBestPosition);
    }
    if (builder.isUseLargestAmplitudeIsSet()) {
      initShim.isUseLargestAmplitude(builder.isUseLargestAmplitude);
    }
    if (builder.isAllowMixedPolarityCgIsSet()) {
      initShim.isAllowMixedPolarityCg(builder.isAllowMixedPolarityCg);
    }
    if (builder.nominalDistanceCg != null) {
      initShim.nominalDistanceCg(builder.nominalDistanceCg);
    }
    if (builder.maximumDistanceCg != null) {
      initShim.maximumDistanceCg(builder.maximumDistanceCg);
    }
    if (builder.maxInterstrokeTimeCg != null) {
      initShim.maxInterstrokeTimeCg(builder.maxInterstrokeTimeCg);
    }
    if (builder.ellipseScalingFactorCgIsSet()) {
      initShim.ellipseScalingFactorCg(builder.ellipseScalingFactorCg);
    }
    if (builder.maxMultiplicityCgIsSet()) {
      initShim.maxMultiplicityCg(builder.maxMultiplicityCg);
    }
    if (builder.nominalDistanceIc != null) {
      initShim.nominalDistanceIc(builder.nominalDistanceIc);
    }
    if (builder.maximumDistanceIc != null) {
      initShim.maximumDistanceIc(builder.maximumDistanceIc);
    }
    if (builder.maxInterpulseTimeIc != null) {
      initShim.maxInterpulseTimeIc(builder.maxInterpulseTimeIc);
    }
    if (builder.ellipseScalingFactorIcIsSet()) {
      initShim.ellipseScalingFactorIc(builder.ellipseScalingFactorIc);
    }
    if (builder.maxPulseCountIcIsSet()) {
      initShim.maxPulseCountIc(builder.maxPulseCountIc);
    }
    if (builder.isIgnoreMissingIcIsSet()) {
      initShim.isIgnoreMissingIc(builder.isIgnoreMissingIc);
    }
    if (builder.nominalDistanceHybrid != null) {
      initShim.nominalDistanceHybrid(builder.nominalDistanceHybrid);
    }
    if (builder.maxDistanceHybrid != null) {
      initShim.maxDistanceHybrid(builder.maxDistanceHybrid);
    }
    if (builder.maxInterpulseTimeHybrid != null) {
      initShim.maxInterpulseTimeHybrid(builder.maxInterpulseTimeHybrid);
    }
    // Each read resolves the attribute from the shim. A value the builder set is returned as
    // given. Any other value comes from its default, run at most once. A default that reads an
    // attribute further down this list resolves that attribute early, and the later read gets the
    // stored value. A chain of defaults that leads back to an attribute still being resolved
    // throws IllegalStateException, and no instance is produced.
    this.maxFlashDuration = initShim.getMaxFlashDuration();
    this.maxFlashAge = initShim.getMaxFlashAge();
    this.isIncludeBadPositions = initShim.isIncludeBadPositions();
    this.isUseBestPosition = initShim.isUseBestPosition();
    this.isUseLargestAmplitude = initShim.isUseLargestAmplitude();
    this.isAllowMixedPolarityCg = initShim.isAllowMixedPolarityCg();
    this.nominalDistanceCg = initShim.getNominalDistanceCg();
    this.maximumDistanceCg = initShim.getMaximumDistanceCg();
    this.maxInterstrokeTimeCg = initShim.getMaxInterstrokeTimeCg();
    this.ellipseScalingFactorCg = initShim.getEllipseScalingFactorCg();
    this.maxMultiplicityCg = initShim.getMaxMultiplicityCg();
    this.nominalDistanceIc = initShim.getNominalDistanceIc();
    this.maximumDistanceIc = initShim.getMaximumDistanceIc();
    this.maxInterpulseTimeIc = initShim.getMaxInterpulseTimeIc();
    this.ellipseScalingFactorIc = initShim.getEllipseScalingFactorIc();
    this.maxPulseCountIc = initShim.getMaxPulseCountIc();
    this.isIgnoreMissingIc = initShim.isIgnoreMissingIc();
    this.nominalDistanceHybrid = initShim.getNominalDistanceHybrid();
    this.maxDistanceHybrid = initShim.getMaxDistanceHybrid();
    this.maxInterpulseTimeHybrid = initShim.getMaxInterpulseTimeHybrid();
    // From here on the getters return the final fields. The shim and its per-attribute stages are
    // no longer reachable from this instance.
    this.initShim = null;
  }

  /**
   * This constructor takes values that are already resolved, so no default is ever consulted. It
   * is called only from the with* methods. They pass this instance's non-null fields plus one
   * value they checked themselves, so the non-null rule for reference attributes still holds.
   */
  private ImmutableLdFlashClusterSettings(
      DeltaNanos maxFlashDuration,
      DeltaNanos maxFlashAge,
      boolean isIncludeBadPositions,
      boolean isUseBestPosition,
      boolean isUseLargestAmplitude,
      boolean isAllowMixedPolarityCg,
      Distance nominalDistanceCg,
      Distance maximumDistanceCg,
      DeltaNanos maxInterstrokeTimeCg,
      float ellipseScalingFactorCg,
      int maxMultiplicityCg,
      Distance nominalDistanceIc,
      Distance maximumDistanceIc,
      DeltaNanos maxInterpulseTimeIc,
      float ellipseScalingFactorIc,
      int maxPulseCountIc,
      boolean isIgnoreMissingIc,
      Distance nominalDistanceHybrid,
      Distance maxDistanceHybrid,
      DeltaNanos maxInterpulseTimeHybrid) {
    this.maxFlashDuration = maxFlashDuration;
    this.maxFlashAge = maxFlashAge;
    this.isIncludeBadPositions = isIncludeBadPositions;
    this.isUseBestPosition = isUseBestPosition;
    this.isUseLargestAmplitude = isUseLargestAmplitude;
    this.isAllowMixedPolarityCg = isAllowMixedPolarityCg;
    this.nominalDistanceCg = nominalDistanceCg;
    this.maximumDistanceCg = maximumDistanceCg;
    this.maxInterstrokeTimeCg = maxInterstrokeTimeCg;
    this.ellipseScalingFactorCg = ellipseScalingFactorCg;
    this.maxMultiplicityCg = maxMultiplicityCg;
    this.nominalDistanceIc = nominalDistanceIc;
    this.maximumDistanceIc = maximumDistanceIc;
    this.maxInterpulseTimeIc = maxInterpulseTimeIc;
    this.ellipseScalingFactorIc = ellipseScalingFactorIc;
    this.maxPulseCountIc = maxPulseCountIc;
    this.isIgnoreMissingIc = isIgnoreMissingIc;
    this.nominalDistanceHybrid = nominalDistanceHybrid;
    this.maxDistanceHybrid = maxDistanceHybrid;
    this.maxInterpulseTimeHybrid = maxInterpulseTimeHybrid;
    // The field initializer has already created a shim. Clearing it makes the getters return the
    // fields assigned above and never reach the shim's defaults.
    this.initShim = null;
  }

  /**
   * While this is non-null, every public getter goes through the shim. Unset attributes then get
   * their interface defaults on first read, and one default may read other attributes. Both
   * constructors set it to null as their last step, and after that the getters return the final
   * fields. Field initializers run before a constructor body, so this already holds a fresh shim
   * when either constructor starts, even though it is declared below them.
   */
  private transient volatile InitShim initShim = new InitShim();

  /**
   * This holds, for each attribute, a value slot and a stage. It is a non-static inner class, so
   * the *Initialize methods it calls run their defaults against the enclosing instance under
   * construction.
   */
  private final class InitShim {
    private DeltaNanos maxFlashDuration;
    private int maxFlashDurationBuildStage = STAGE_UNINITIALIZED;

    DeltaNanos getMaxFlashDuration() {
      // This is reached only when a default, directly or through other getters, asks for this same
      // attribute while it is still being computed.
      if (maxFlashDurationBuildStage == STAGE_INITIALIZING) {
        throw new IllegalStateException(formatInitCycleMessage());
      }
      if (maxFlashDurationBuildStage == STAGE_UNINITIALIZED) {
        // The stage is set before the default runs, so a re-entrant read for the same attribute is
        // reported as a cycle instead of recursing until the stack overflows. If the default
        // throws, the stage stays at STAGE_INITIALIZING. The exception then leaves the
        // constructor, so this shim is not used again.
        maxFlashDurationBuildStage = STAGE_INITIALIZING;
        // A null default is rejected with a NullPointerException that names the attribute. This
        // keeps every reference field non-null, which equals, hashCode and the identity checks in
        // the with* methods depend on.
        this.maxFlashDuration =
            Objects.requireNonNull(
                getMaxFlashDurationInitialize(), "maxFlashDuration");
        maxFlashDurationBuildStage = STAGE_INITIALIZED;
      }
      return this.maxFlashDuration;
    }

    /**
     * An explicit value marks the attribute as resolved, so its default is never consulted, even
     * if another default reads this attribute later.
     */
    void maxFlashDuration(DeltaNanos maxFlashDuration) {
      this.maxFlashDuration = maxFlashDuration;
      maxFlashDurationBuildStage = STAGE_INITIALIZED;
    }

    private DeltaNanos maxFlashAge;
    private int maxFlashAgeBuildStage = STAGE_UNINITIALIZED;

    DeltaNanos getMaxFlashAge() {
      if (maxFlashAgeBuildStage == STAGE_INITIALIZING) {
        throw new IllegalStateException(formatInitCycleMessage());
      }
      if (maxFlashAgeBuildStage == STAGE_UNINITIALIZED) {
        maxFlashAgeBuildStage = STAGE_INITIALIZING;
        this.maxFlashAge =
            Objects.requireNonNull(getMaxFlashAgeInitialize(), "maxFlashAge");
        maxFlashAgeBuildStage = STAGE_INITIALIZED;
      }
      return this.maxFlashAge;
    }

    void maxFlashAge(DeltaNanos maxFlashAge) {
      this.maxFlashAge = maxFlashAge;
      maxFlashAgeBuildStage = STAGE_INITIALIZED;
    }

    private boolean isIncludeBadPositions;
    private int isIncludeBadPositionsBuildStage = STAGE_UNINITIALIZED;

    boolean isIncludeBadPositions() {
      if (isIncludeBadPositionsBuildStage == STAGE_INITIALIZING) {
        throw new IllegalStateException(formatInitCycleMessage());
      }
      if (isIncludeBadPositionsBuildStage == STAGE_UNINITIALIZED) {
        isIncludeBadPositionsBuildStage = STAGE_INITIALIZING;
        // Primitive defaults are not checked, so whatever the default method returns is stored.
        this.isIncludeBadPositions = isIncludeBadPositionsInitialize();
        isIncludeBadPositionsBuildStage = STAGE_INITIALIZED;
      }
      return this.isIncludeBadPositions;
    }

    void isIncludeBadPositions(boolean isIncludeBadPositions) {
      this.isIncludeBadPositions = isIncludeBadPositions;
      isIncludeBadPositionsBuildStage = STAGE_INITIALIZED;
    }

    private boolean isUseBestPosition;
    private int isUseBestPositionBuildStage = STAGE_UNINITIALIZED;

    boolean isUseBestPosition() {
      if (isUseBestPositionBuildStage == STAGE_INITIALIZING) {
        throw new IllegalStateException(formatInitCycleMessage());
      }
      if (isUseBestPositionBuildStage == STAGE_UNINITIALIZED) {
        isUseBestPositionBuildStage = STAGE_INITIALIZING;
        // The same staged pattern as the other attributes applies. An exception from the default
        // leaves this stage at STAGE_INITIALIZING.
        this.isUseBestPosition = isUseBestPositionInitialize();
        isUseBestPositionBuildStage = STAGE_INITIALIZED;
      }
      return this.isUseBestPosition;
    }

    void isUseBestPosition(boolean isUseBestPosition) {
      this.isUseBestPosition = isUseBestPosition;
      isUseBestPositionBuildStage = STAGE_INITIALIZED;
    }

    private boolean isUseLargestAmplitude;
    private int isUseLargestAmplitudeBuildStage = STAGE_UNINITIALIZED;

    boolean isUseLargestAmplitude() {
      if (isUseLargestAmplitudeBuildStage == STAGE_INITIALIZING) {
        throw new IllegalStateException(formatInitCycleMessage());
      }
      if (isUseLargestAmplitudeBuildStage == STAGE_UNINITIALIZED) {
        isUseLargestAmplitudeBuildStage = STAGE_INITIALIZING;
        this.isUseLargestAmplitude = isUseLargestAmplitudeInitialize();
        isUseLargestAmplitudeBuildStage = STAGE_INITIALIZED;
      }
      return this.isUseLargestAmplitude;
    }

    void isUseLargestAmplitude(boolean isUseLargestAmplitude) {
      this.isUseLargestAmplitude = isUseLargestAmplitude;
      isUseLargestAmplitudeBuildStage = STAGE_INITIALIZED;
    }

    private boolean isAllowMixedPolarityCg;
    private int isAllowMixedPolarityCgBuildStage = STAGE_UNINITIALIZED;

    boolean isAllowMixedPolarityCg() {
      if (isAllowMixedPolarityCgBuildStage == STAGE_INITIALIZING) {
        throw new IllegalStateException(formatInitCycleMessage());
      }
      if (isAllowMixedPolarityCgBuildStage == STAGE_UNINITIALIZED) {
        isAllowMixedPolarityCgBuildStage = STAGE_INITIALIZING;
        this.isAllowMixedPolarityCg = isAllowMixedPolarityCgInitialize();
        isAllowMixedPolarityCgBuildStage = STAGE_INITIALIZED;
      }
      return this.isAllowMixedPolarityCg;
    }

    void isAllowMixedPolarityCg(boolean isAllowMixedPolarityCg) {
      this.isAllowMixedPolarityCg = isAllowMixedPolarityCg;
      isAllowMixedPolarityCgBuildStage = STAGE_INITIALIZED;
    }

    private Distance nominalDistanceCg;
    private int nominalDistanceCgBuildStage = STAGE_UNINITIALIZED;

    Distance getNominalDistanceCg() {
      if (nominalDistanceCgBuildStage == STAGE_INITIALIZING) {
        throw new IllegalStateException(formatInitCycleMessage());
      }
      if (nominalDistanceCgBuildStage == STAGE_UNINITIALIZED) {
        nominalDistanceCgBuildStage = STAGE_INITIALIZING;
        // A null default for nominalDistanceCg stops the build with an NPE naming the attribute.
        this.nominalDistanceCg =
            Objects.requireNonNull(
                getNominalDistanceCgInitialize(), "nominalDistanceCg");
        nominalDistanceCgBuildStage = STAGE_INITIALIZED;
      }
      return this.nominalDistanceCg;
    }

    void nominalDistanceCg(Distance nominalDistanceCg) {
      this.nominalDistanceCg = nominalDistanceCg;
      nominalDistanceCgBuildStage = STAGE_INITIALIZED;
    }

    private Distance maximumDistanceCg;
    private int maximumDistanceCgBuildStage = STAGE_UNINITIALIZED;

    Distance getMaximumDistanceCg() {
      if (maximumDistanceCgBuildStage == STAGE_INITIALIZING) {
        throw new IllegalStateException(formatInitCycleMessage());
      }
      if (maximumDistanceCgBuildStage == STAGE_UNINITIALIZED) {
        maximumDistanceCgBuildStage = STAGE_INITIALIZING;
        this.maximumDistanceCg =
            Objects.requireNonNull(
                getMaximumDistanceCgInitialize(), "maximumDistanceCg");
        maximumDistanceCgBuildStage = STAGE_INITIALIZED;
      }
      return this.maximumDistanceCg;
    }

    void maximumDistanceCg(Distance maximumDistanceCg) {
      this.maximumDistanceCg = maximumDistanceCg;
      maximumDistanceCgBuildStage = STAGE_INITIALIZED;
    }

    private DeltaNanos maxInterstrokeTimeCg;
    private int maxInterstrokeTimeCgBuildStage = STAGE_UNINITIALIZED;

    DeltaNanos getMaxInterstrokeTimeCg() {
      if (maxInterstrokeTimeCgBuildStage == STAGE_INITIALIZING) {
        throw new IllegalStateException(formatInitCycleMessage());
      }
      if (maxInterstrokeTimeCgBuildStage == STAGE_UNINITIALIZED) {
        maxInterstrokeTimeCgBuildStage = STAGE_INITIALIZING;
        this.maxInterstrokeTimeCg =
            Objects.requireNonNull(
                getMaxInterstrokeTimeCgInitialize(), "maxInterstrokeTimeCg");
        maxInterstrokeTimeCgBuildStage = STAGE_INITIALIZED;
      }
      return this.maxInterstrokeTimeCg;
    }

    void maxInterstrokeTimeCg(DeltaNanos maxInterstrokeTimeCg) {
      this.maxInterstrokeTimeCg = maxInterstrokeTimeCg;
      maxInterstrokeTimeCgBuildStage = STAGE_INITIALIZED;
    }

    private float ellipseScalingFactorCg;
    private int ellipseScalingFactorCgBuildStage = STAGE_UNINITIALIZED;

    float getEllipseScalingFactorCg() {
      if (ellipseScalingFactorCgBuildStage == STAGE_INITIALIZING) {
        throw new IllegalStateException(formatInitCycleMessage());
      }
      if (ellipseScalingFactorCgBuildStage == STAGE_UNINITIALIZED) {
        ellipseScalingFactorCgBuildStage = STAGE_INITIALIZING;
        // Any float, including NaN or a negative value, is accepted from the default unchecked.
        this.ellipseScalingFactorCg = getEllipseScalingFactorCgInitialize();
        ellipseScalingFactorCgBuildStage = STAGE_INITIALIZED;
      }
      return this.ellipseScalingFactorCg;
    }

    void ellipseScalingFactorCg(float ellipseScalingFactorCg) {
      this.ellipseScalingFactorCg = ellipseScalingFactorCg;
      ellipseScalingFactorCgBuildStage = STAGE_INITIALIZED;
    }

    private int maxMultiplicityCg;
    private int maxMultiplicityCgBuildStage = STAGE_UNINITIALIZED;

    int getMaxMultiplicityCg() {
      if (maxMultiplicityCgBuildStage == STAGE_INITIALIZING) {
        throw new IllegalStateException(formatInitCycleMessage());
      }
      if (maxMultiplicityCgBuildStage == STAGE_UNINITIALIZED) {
        maxMultiplicityCgBuildStage = STAGE_INITIALIZING;
        // Any int from the default is accepted, including zero or a negative value.
        this.maxMultiplicityCg = getMaxMultiplicityCgInitialize();
        maxMultiplicityCgBuildStage = STAGE_INITIALIZED;
      }
      return this.maxMultiplicityCg;
    }

    void maxMultiplicityCg(int maxMultiplicityCg) {
      this.maxMultiplicityCg = maxMultiplicityCg;
      maxMultiplicityCgBuildStage = STAGE_INITIALIZED;
    }

    private Distance nominalDistanceIc;
    private int nominalDistanceIcBuildStage = STAGE_UNINITIALIZED;

    Distance getNominalDistanceIc() {
      if (nominalDistanceIcBuildStage == STAGE_INITIALIZING) {
        throw new IllegalStateException(formatInitCycleMessage());
      }
      if (nominalDistanceIcBuildStage == STAGE_UNINITIALIZED) {
        nominalDistanceIcBuildStage = STAGE_INITIALIZING;
        this.nominalDistanceIc =
            Objects.requireNonNull(
                getNominalDistanceIcInitialize(), "nominalDistanceIc");
        nominalDistanceIcBuildStage = STAGE_INITIALIZED;
      }
      return this.nominalDistanceIc;
    }

    void nominalDistanceIc(Distance nominalDistanceIc) {
      this.nominalDistanceIc = nominalDistanceIc;
      nominalDistanceIcBuildStage = STAGE_INITIALIZED;
    }

    private Distance maximumDistanceIc;
    private int maximumDistanceIcBuildStage = STAGE_UNINITIALIZED;

    Distance getMaximumDistanceIc() {
      if (maximumDistanceIcBuildStage == STAGE_INITIALIZING) {
        throw new IllegalStateException(formatInitCycleMessage());
      }
      if (maximumDistanceIcBuildStage == STAGE_UNINITIALIZED) {
        maximumDistanceIcBuildStage = STAGE_INITIALIZING;
        this.maximumDistanceIc =
            Objects.requireNonNull(
                getMaximumDistanceIcInitialize(), "maximumDistanceIc");
        maximumDistanceIcBuildStage = STAGE_INITIALIZED;
      }
      return this.maximumDistanceIc;
    }

    void maximumDistanceIc(Distance maximumDistanceIc) {
      this.maximumDistanceIc = maximumDistanceIc;
      maximumDistanceIcBuildStage = STAGE_INITIALIZED;
    }

    private DeltaNanos maxInterpulseTimeIc;
    private int maxInterpulseTimeIcBuildStage = STAGE_UNINITIALIZED;

    DeltaNanos getMaxInterpulseTimeIc() {
      if (maxInterpulseTimeIcBuildStage == STAGE_INITIALIZING) {
        throw new IllegalStateException(formatInitCycleMessage());
      }
      if (maxInterpulseTimeIcBuildStage == STAGE_UNINITIALIZED) {
        maxInterpulseTimeIcBuildStage = STAGE_INITIALIZING;
        this.maxInterpulseTimeIc =
            Objects.requireNonNull(
                getMaxInterpulseTimeIcInitialize(), "maxInterpulseTimeIc");
        maxInterpulseTimeIcBuildStage = STAGE_INITIALIZED;
      }
      return this.maxInterpulseTimeIc;
    }

    void maxInterpulseTimeIc(DeltaNanos maxInterpulseTimeIc) {
      this.maxInterpulseTimeIc = maxInterpulseTimeIc;
      maxInterpulseTimeIcBuildStage = STAGE_INITIALIZED;
    }

    private float ellipseScalingFactorIc;
    private int ellipseScalingFactorIcBuildStage = STAGE_UNINITIALIZED;

    float getEllipseScalingFactorIc() {
      if (ellipseScalingFactorIcBuildStage == STAGE_INITIALIZING) {
        throw new IllegalStateException(formatInitCycleMessage());
      }
      if (ellipseScalingFactorIcBuildStage == STAGE_UNINITIALIZED) {
        ellipseScalingFactorIcBuildStage = STAGE_INITIALIZING;
        this.ellipseScalingFactorIc = getEllipseScalingFactorIcInitialize();
        ellipseScalingFactorIcBuildStage = STAGE_INITIALIZED;
      }
      return this.ellipseScalingFactorIc;
    }

    void ellipseScalingFactorIc(float ellipseScalingFactorIc) {
      this.ellipseScalingFactorIc = ellipseScalingFactorIc;
      ellipseScalingFactorIcBuildStage = STAGE_INITIALIZED;
    }

    private int maxPulseCountIc;
    private int maxPulseCountIcBuildStage = STAGE_UNINITIALIZED;

    int getMaxPulseCountIc() {
      if (maxPulseCountIcBuildStage == STAGE_INITIALIZING) {
        throw new IllegalStateException(formatInitCycleMessage());
      }
      if (maxPulseCountIcBuildStage == STAGE_UNINITIALIZED) {
        maxPulseCountIcBuildStage = STAGE_INITIALIZING;
        // Any int from the default is accepted, including zero or a negative value.
        this.maxPulseCountIc = getMaxPulseCountIcInitialize();
        maxPulseCountIcBuildStage = STAGE_INITIALIZED;
      }
      return this.maxPulseCountIc;
    }

    void maxPulseCountIc(int maxPulseCountIc) {
      this.maxPulseCountIc = maxPulseCountIc;
      maxPulseCountIcBuildStage = STAGE_INITIALIZED;
    }

    private boolean isIgnoreMissingIc;
    private int isIgnoreMissingIcBuildStage = STAGE_UNINITIALIZED;

    boolean isIgnoreMissingIc() {
      if (isIgnoreMissingIcBuildStage == STAGE_INITIALIZING) {
        throw new IllegalStateException(formatInitCycleMessage());
      }
      if (isIgnoreMissingIcBuildStage == STAGE_UNINITIALIZED) {
        isIgnoreMissingIcBuildStage = STAGE_INITIALIZING;
        this.isIgnoreMissingIc = isIgnoreMissingIcInitialize();
        isIgnoreMissingIcBuildStage = STAGE_INITIALIZED;
      }
      return this.isIgnoreMissingIc;
    }

    void isIgnoreMissingIc(boolean isIgnoreMissingIc) {
      this.isIgnoreMissingIc = isIgnoreMissingIc;
      isIgnoreMissingIcBuildStage = STAGE_INITIALIZED;
    }

    private Distance nominalDistanceHybrid;
    private int nominalDistanceHybridBuildStage = STAGE_UNINITIALIZED;

    Distance getNominalDistanceHybrid() {
      if (nominalDistanceHybridBuildStage == STAGE_INITIALIZING) {
        throw new IllegalStateException(formatInitCycleMessage());
      }
      if (nominalDistanceHybridBuildStage == STAGE_UNINITIALIZED) {
        nominalDistanceHybridBuildStage = STAGE_INITIALIZING;
        this.nominalDistanceHybrid =
            Objects.requireNonNull(
                getNominalDistanceHybridInitialize(), "nominalDistanceHybrid");
        nominalDistanceHybridBuildStage = STAGE_INITIALIZED;
      }
      return this.nominalDistanceHybrid;
    }

    void nominalDistanceHybrid(Distance nominalDistanceHybrid) {
      this.nominalDistanceHybrid = nominalDistanceHybrid;
      nominalDistanceHybridBuildStage = STAGE_INITIALIZED;
    }

    private Distance maxDistanceHybrid;
    private int maxDistanceHybridBuildStage = STAGE_UNINITIALIZED;

    Distance getMaxDistanceHybrid() {
      if (maxDistanceHybridBuildStage == STAGE_INITIALIZING) {
        throw new IllegalStateException(formatInitCycleMessage());
      }
      if (maxDistanceHybridBuildStage == STAGE_UNINITIALIZED) {
        maxDistanceHybridBuildStage = STAGE_INITIALIZING;
        this.maxDistanceHybrid =
            Objects.requireNonNull(
                getMaxDistanceHybridInitialize(), "maxDistanceHybrid");
        maxDistanceHybridBuildStage = STAGE_INITIALIZED;
      }
      return this.maxDistanceHybrid;
    }

    void maxDistanceHybrid(Distance maxDistanceHybrid) {
      this.maxDistanceHybrid = maxDistanceHybrid;
      maxDistanceHybridBuildStage = STAGE_INITIALIZED;
    }

    private DeltaNanos maxInterpulseTimeHybrid;
    private int maxInterpulseTimeHybridBuildStage = STAGE_UNINITIALIZED;

    DeltaNanos getMaxInterpulseTimeHybrid() {
      if (maxInterpulseTimeHybridBuildStage == STAGE_INITIALIZING) {
        throw new IllegalStateException(formatInitCycleMessage());
      }
      if (maxInterpulseTimeHybridBuildStage == STAGE_UNINITIALIZED) {
        maxInterpulseTimeHybridBuildStage = STAGE_INITIALIZING;
        // The last attribute in declaration order is resolved last in the constructor, unless an
        // earlier default reads it first.
        this.maxInterpulseTimeHybrid =
            Objects.requireNonNull(
                getMaxInterpulseTimeHybridInitialize(),
                "maxInterpulseTimeHybrid");
        maxInterpulseTimeHybridBuildStage = STAGE_INITIALIZED;
      }
      return this.maxInterpulseTimeHybrid;
    }

    void maxInterpulseTimeHybrid(DeltaNanos maxInterpulseTimeHybrid) {
      this.maxInterpulseTimeHybrid = maxInterpulseTimeHybrid;
      maxInterpulseTimeHybridBuildStage = STAGE_INITIALIZED;
    }

    /**
     * This lists every attribute whose stage is STAGE_INITIALIZING, meaning all defaults currently
     * on the call stack, in declaration order rather than call order. For example, if the default
     * for maxFlashAge reads maxFlashDuration and that default reads maxFlashAge again, the
     * appended list is [maxFlashDuration, maxFlashAge].
     */
    private String formatInitCycleMessage() {
      ArrayList<String> attributes = new ArrayList<String>();
      if (maxFlashDurationBuildStage == STAGE_INITIALIZING) {
        attributes.add("maxFlashDuration");
      }
      if (maxFlashAgeBuildStage == STAGE_INITIALIZING) {
        attributes.add("maxFlashAge");
      }
      if (isIncludeBadPositionsBuildStage == STAGE_INITIALIZING) {
        attributes.add("isIncludeBadPositions");
      }
      if (isUseBestPositionBuildStage == STAGE_INITIALIZING) {
        attributes.add("isUseBestPosition");
      }
      if (isUseLargestAmplitudeBuildStage == STAGE_INITIALIZING) {
        attributes.add("isUseLargestAmplitude");
      }
      if (isAllowMixedPolarityCgBuildStage == STAGE_INITIALIZING) {
        attributes.add("isAllowMixedPolarityCg");
      }
      if (nominalDistanceCgBuildStage == STAGE_INITIALIZING) {
        attributes.add("nominalDistanceCg");
      }
      if (maximumDistanceCgBuildStage == STAGE_INITIALIZING) {
        attributes.add("maximumDistanceCg");
      }
      if (maxInterstrokeTimeCgBuildStage == STAGE_INITIALIZING) {
        attributes.add("maxInterstrokeTimeCg");
      }
      if (ellipseScalingFactorCgBuildStage == STAGE_INITIALIZING) {
        attributes.add("ellipseScalingFactorCg");
      }
      if (maxMultiplicityCgBuildStage == STAGE_INITIALIZING) {
        attributes.add("maxMultiplicityCg");
      }
      if (nominalDistanceIcBuildStage == STAGE_INITIALIZING) {
        attributes.add("nominalDistanceIc");
      }
      if (maximumDistanceIcBuildStage == STAGE_INITIALIZING) {
        attributes.add("maximumDistanceIc");
      }
      if (maxInterpulseTimeIcBuildStage == STAGE_INITIALIZING) {
        attributes.add("maxInterpulseTimeIc");
      }
      if (ellipseScalingFactorIcBuildStage == STAGE_INITIALIZING) {
        attributes.add("ellipseScalingFactorIc");
      }
      if (maxPulseCountIcBuildStage == STAGE_INITIALIZING) {
        attributes.add("maxPulseCountIc");
      }
      if (isIgnoreMissingIcBuildStage == STAGE_INITIALIZING) {
        attributes.add("isIgnoreMissingIc");
      }
      if (nominalDistanceHybridBuildStage == STAGE_INITIALIZING) {
        attributes.add("nominalDistanceHybrid");
      }
      if (maxDistanceHybridBuildStage == STAGE_INITIALIZING) {
        attributes.add("maxDistanceHybrid");
      }
      if (maxInterpulseTimeHybridBuildStage == STAGE_INITIALIZING) {
        attributes.add("maxInterpulseTimeHybrid");
      }
      return "Cannot build LdFlashClusterSettings, attribute initializers form cycle"
          + attributes;
    }
  }

  /**
   * The default is reached through LdFlashClusterSettings.super so the interface's default body
   * runs directly. Calling this.getMaxFlashDuration() here would go back into the shim while the
   * attribute is still at STAGE_INITIALIZING, and it would throw the cycle error on every build
   * that leaves the attribute unset.
   */
  private DeltaNanos getMaxFlashDurationInitialize() {
    return LdFlashClusterSettings.super.getMaxFlashDuration();
  }

  /**
   * The interface default is called directly here for the same reason as in
   * getMaxFlashDurationInitialize: going through this class's own getter would re-enter the shim.
   */
  private DeltaNanos getMaxFlashAgeInitialize() {
    return LdFlashClusterSettings.super.getMaxFlashAge();
  }

  private boolean isIncludeBadPositionsInitialize() {
    return LdFlashClusterSettings.super.isIncludeBadPositions();
  }

  private boolean isUseBestPositionInitialize() {
    return LdFlashClusterSettings.super.isUseBestPosition();
  }

  private boolean isUseLargestAmplitudeInitialize() {
    return LdFlashClusterSettings.super.isUseLargestAmplitude();
  }

  private boolean isAllowMixedPolarityCgInitialize() {
    return LdFlashClusterSettings.super.isAllowMixedPolarityCg();
  }

  private Distance getNominalDistanceCgInitialize() {
    return LdFlashClusterSettings.super.getNominalDistanceCg();
  }

  private Distance getMaximumDistanceCgInitialize() {
    return LdFlashClusterSettings.super.getMaximumDistanceCg();
  }

  private DeltaNanos getMaxInterstrokeTimeCgInitialize() {
    return LdFlashClusterSettings.super.getMaxInterstrokeTimeCg();
  }

  /**
   * A float default goes to the shim without a null check, because primitives cannot be null.
   */
  private float getEllipseScalingFactorCgInitialize() {
    return LdFlashClusterSettings.super.getEllipseScalingFactorCg();
  }

  private int getMaxMultiplicityCgInitialize() {
    return LdFlashClusterSettings.super.getMaxMultiplicityCg();
  }

  private Distance getNominalDistanceIcInitialize() {
    return LdFlashClusterSettings.super.getNominalDistanceIc();
  }

  private Distance getMaximumDistanceIcInitialize() {
    return LdFlashClusterSettings.super.getMaximumDistanceIc();
  }

  private DeltaNanos getMaxInterpulseTimeIcInitialize() {
    return LdFlashClusterSettings.super.getMaxInterpulseTimeIc();
  }

  private float getEllipseScalingFactorIcInitialize() {
    return LdFlashClusterSettings.super.getEllipseScalingFactorIc();
  }

  private int getMaxPulseCountIcInitialize() {
    return LdFlashClusterSettings.super.getMaxPulseCountIc();
  }

  private boolean isIgnoreMissingIcInitialize() {
    return LdFlashClusterSettings.super.isIgnoreMissingIc();
  }

  private Distance getNominalDistanceHybridInitialize() {
    return LdFlashClusterSettings.super.getNominalDistanceHybrid();
  }

  private Distance getMaxDistanceHybridInitialize() {
    return LdFlashClusterSettings.super.getMaxDistanceHybrid();
  }

  private DeltaNanos getMaxInterpulseTimeHybridInitialize() {
    return LdFlashClusterSettings.super.getMaxInterpulseTimeHybrid();
  }

  /**
   * Returns an initialized value of {@link LdFlashClusterSettings#getMaxFlashDuration() maxFlashDuration} attribute.
   */
  @Override
  public DeltaNanos getMaxFlashDuration() {
    // The field is read once into a local, so the null test and the call use the same reference
    // even if the field is cleared in between. Once construction has finished, the shim is null
    // and the final field is returned.
    InitShim shim = this.initShim;
    return shim != null ? shim.getMaxFlashDuration() : this.maxFlashDuration;
  }

  /**
   * Returns an initialized value of {@link LdFlashClusterSettings#getMaxFlashAge() maxFlashAge} attribute.
   */
  @Override
  public DeltaNanos getMaxFlashAge() {
    // While the shim is non-null, this read either resolves maxFlashAge through its default or
    // returns the value the builder set.
    InitShim shim = this.initShim;
    return shim != null ? shim.getMaxFlashAge() : this.maxFlashAge;
  }

  /**
   * Returns an initialized value of {@link LdFlashClusterSettings#isIncludeBadPositions() isIncludeBadPositions} attribute.
   */
  @Override
  public boolean isIncludeBadPositions() {
    InitShim shim = this.initShim;
    return shim != null ? shim.isIncludeBadPositions() : this.isIncludeBadPositions;
  }

  /**
   * Returns an initialized value of {@link LdFlashClusterSettings#isUseBestPosition() isUseBestPosition} attribute.
   */
  @Override
  public boolean isUseBestPosition() {
    InitShim shim = this.initShim;
    return shim != null ? shim.isUseBestPosition() : this.isUseBestPosition;
  }

  /**
   * Returns an initialized value of {@link LdFlashClusterSettings#isUseLargestAmplitude() isUseLargestAmplitude} attribute.
   */
  @Override
  public boolean isUseLargestAmplitude() {
    InitShim shim = this.initShim;
    return shim != null ? shim.isUseLargestAmplitude() : this.isUseLargestAmplitude;
  }

  /**
   * Returns an initialized value of {@link LdFlashClusterSettings#isAllowMixedPolarityCg() isAllowMixedPolarityCg} attribute.
   */
  @Override
  public boolean isAllowMixedPolarityCg() {
    InitShim shim = this.initShim;
    return shim != null ? shim.isAllowMixedPolarityCg() : this.isAllowMixedPolarityCg;
  }

  /**
   * Returns an initialized value of {@link LdFlashClusterSettings#getNominalDistanceCg() nominalDistanceCg} attribute.
   */
  @Override
  public Distance getNominalDistanceCg() {
    InitShim shim = this.initShim;
    return shim != null ? shim.getNominalDistanceCg() : this.nominalDistanceCg;
  }

  /**
   * Returns an initialized value of {@link LdFlashClusterSettings#getMaximumDistanceCg() maximumDistanceCg} attribute.
   */
  @Override
  public Distance getMaximumDistanceCg() {
    InitShim shim = this.initShim;
    return shim != null ? shim.getMaximumDistanceCg() : this.maximumDistanceCg;
  }

  /**
   * Returns an initialized value of {@link LdFlashClusterSettings#getMaxInterstrokeTimeCg() maxInterstrokeTimeCg} attribute.
   */
  @Override
  public DeltaNanos getMaxInterstrokeTimeCg() {
    InitShim shim = this.initShim;
    return shim != null ? shim.getMaxInterstrokeTimeCg() : this.maxInterstrokeTimeCg;
  }

  /**
   * Returns an initialized value of {@link LdFlashClusterSettings#getEllipseScalingFactorCg() ellipseScalingFactorCg} attribute.
   */
  @Override
  public float getEllipseScalingFactorCg() {
    InitShim shim = this.initShim;
    // Returns the stored float. When the shim is null, nothing is computed here.
    return shim != null ? shim.getEllipseScalingFactorCg() : this.ellipseScalingFactorCg;
  }

  /**
   * Returns an initialized value of {@link LdFlashClusterSettings#getMaxMultiplicityCg() maxMultiplicityCg} attribute.
   */
  @Override
  public int getMaxMultiplicityCg() {
    InitShim shim = this.initShim;
    return shim != null ? shim.getMaxMultiplicityCg() : this.maxMultiplicityCg;
  }

  /**
   * Returns an initialized value of {@link LdFlashClusterSettings#getNominalDistanceIc() nominalDistanceIc} attribute.
   */
  @Override
  public Distance getNominalDistanceIc() {
    InitShim shim = this.initShim;
    return shim != null ? shim.getNominalDistanceIc() : this.nominalDistanceIc;
  }

  /**
   * Returns an initialized value of {@link LdFlashClusterSettings#getMaximumDistanceIc() maximumDistanceIc} attribute.
   */
  @Override
  public Distance getMaximumDistanceIc() {
    InitShim shim = this.initShim;
    return shim != null ? shim.getMaximumDistanceIc() : this.maximumDistanceIc;
  }

  /**
   * Returns an initialized value of {@link LdFlashClusterSettings#getMaxInterpulseTimeIc() maxInterpulseTimeIc} attribute.
   */
  @Override
  public DeltaNanos getMaxInterpulseTimeIc() {
    InitShim shim = this.initShim;
    return shim != null ? shim.getMaxInterpulseTimeIc() : this.maxInterpulseTimeIc;
  }

  /**
   * Returns an initialized value of {@link LdFlashClusterSettings#getEllipseScalingFactorIc() ellipseScalingFactorIc} attribute.
   */
  @Override
  public float getEllipseScalingFactorIc() {
    InitShim shim = this.initShim;
    return shim != null ? shim.getEllipseScalingFactorIc() : this.ellipseScalingFactorIc;
  }

  /**
   * Returns an initialized value of {@link LdFlashClusterSettings#getMaxPulseCountIc() maxPulseCountIc} attribute.
   */
  @Override
  public int getMaxPulseCountIc() {
    InitShim shim = this.initShim;
    return shim != null ? shim.getMaxPulseCountIc() : this.maxPulseCountIc;
  }

  /**
   * Returns an initialized value of {@link LdFlashClusterSettings#isIgnoreMissingIc() isIgnoreMissingIc} attribute.
   */
  @Override
  public boolean isIgnoreMissingIc() {
    InitShim shim = this.initShim;
    return shim != null ? shim.isIgnoreMissingIc() : this.isIgnoreMissingIc;
  }

  /**
   * Returns an initialized value of {@link LdFlashClusterSettings#getNominalDistanceHybrid() nominalDistanceHybrid} attribute.
   */
  @Override
  public Distance getNominalDistanceHybrid() {
    InitShim shim = this.initShim;
    return shim != null ? shim.getNominalDistanceHybrid() : this.nominalDistanceHybrid;
  }

  /**
   * Returns an initialized value of {@link LdFlashClusterSettings#getMaxDistanceHybrid() maxDistanceHybrid} attribute.
   */
  @Override
  public Distance getMaxDistanceHybrid() {
    InitShim shim = this.initShim;
    return shim != null ? shim.getMaxDistanceHybrid() : this.maxDistanceHybrid;
  }

  /**
   * Returns an initialized value of {@link LdFlashClusterSettings#getMaxInterpulseTimeHybrid() maxInterpulseTimeHybrid} attribute.
   */
  @Override
  public DeltaNanos getMaxInterpulseTimeHybrid() {
    InitShim shim = this.initShim;
    return shim != null ? shim.getMaxInterpulseTimeHybrid() : this.maxInterpulseTimeHybrid;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link LdFlashClusterSettings#getMaxFlashDuration() maxFlashDuration} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   *
   * @param value A new value for maxFlashDuration
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableLdFlashClusterSettings withMaxFlashDuration(DeltaNanos value) {
    // Only the same reference returns this. An equal but distinct DeltaNanos still produces a new
    // instance. A null argument can never match, because the field is non-null after construction,
    // so null always reaches the requireNonNull below and throws.
    if (this.maxFlashDuration == value) {
      return this;
    }
    DeltaNanos newValue = Objects.requireNonNull(value, "maxFlashDuration");
    return new ImmutableLdFlashClusterSettings(
        newValue,
        this.maxFlashAge,
        this.isIncludeBadPositions,
        this.isUseBestPosition,
        this.isUseLargestAmplitude,
        this.isAllowMixedPolarityCg,
        this.nominalDistanceCg,
        this.maximumDistanceCg,
        this.maxInterstrokeTimeCg,
        this.ellipseScalingFactorCg,
        this.maxMultiplicityCg,
        this.nominalDistanceIc,
        this.maximumDistanceIc,
        this.maxInterpulseTimeIc,
        this.ellipseScalingFactorIc,
        this.maxPulseCountIc,
        this.isIgnoreMissingIc,
        this.nominalDistanceHybrid,
        this.maxDistanceHybrid,
        this.maxInterpulseTimeHybrid);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link LdFlashClusterSettings#getMaxFlashAge() maxFlashAge} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   *
   * @param value A new value for maxFlashAge
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableLdFlashClusterSettings withMaxFlashAge(DeltaNanos value) {
    // As in withMaxFlashDuration, only an identical reference returns this. Null always fails the
    // identity test and then throws.
    if (this.maxFlashAge == value) {
      return this;
    }
    DeltaNanos newValue = Objects.requireNonNull(value, "maxFlashAge");
    return new ImmutableLdFlashClusterSettings(
        this.maxFlashDuration,
        newValue,
        this.isIncludeBadPositions,
        this.isUseBestPosition,
        this.isUseLargestAmplitude,
        this.isAllowMixedPolarityCg,
        this.nominalDistanceCg,
        this.maximumDistanceCg,
        this.maxInterstrokeTimeCg,
        this.ellipseScalingFactorCg,
        this.maxMultiplicityCg,
        this.nominalDistanceIc,
        this.maximumDistanceIc,
        this.maxInterpulseTimeIc,
        this.ellipseScalingFactorIc,
        this.maxPulseCountIc,
        this.isIgnoreMissingIc,
        this.nominalDistanceHybrid,
        this.maxDistanceHybrid,
        this.maxInterpulseTimeHybrid);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link LdFlashClusterSettings#isIncludeBadPositions() isIncludeBadPositions} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   *
   * @param value A new value for isIncludeBadPositions
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableLdFlashClusterSettings withIsIncludeBadPositions(boolean value) {
    // Booleans compare by value, so passing the current value always returns this instead of a
    // copy.
    if (this.isIncludeBadPositions == value) {
      return this;
    }
    return new ImmutableLdFlashClusterSettings(
        this.maxFlashDuration,
        this.maxFlashAge,
        value,
        this.isUseBestPosition,
        this.isUseLargestAmplitude,
        this.isAllowMixedPolarityCg,
        this.nominalDistanceCg,
        this.maximumDistanceCg,
        this.maxInterstrokeTimeCg,
        this.ellipseScalingFactorCg,
        this.maxMultiplicityCg,
        this.nominalDistanceIc,
        this.maximumDistanceIc,
        this.maxInterpulseTimeIc,
        this.ellipseScalingFactorIc,
        this.maxPulseCountIc,
        this.isIgnoreMissingIc,
        this.nominalDistanceHybrid,
        this.maxDistanceHybrid,
        this.maxInterpulseTimeHybrid);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link LdFlashClusterSettings#isUseBestPosition() isUseBestPosition} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   *
   * @param value A new value for isUseBestPosition
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableLdFlashClusterSettings withIsUseBestPosition(boolean value) {
    if (this.isUseBestPosition == value) {
      return this;
    }
    return new ImmutableLdFlashClusterSettings(
        this.maxFlashDuration,
        this.maxFlashAge,
        this.isIncludeBadPositions,
        value,
        this.isUseLargestAmplitude,
        this.isAllowMixedPolarityCg,
        this.nominalDistanceCg,
        this.maximumDistanceCg,
        this.maxInterstrokeTimeCg,
        this.ellipseScalingFactorCg,
        this.maxMultiplicityCg,
        this.nominalDistanceIc,
        this.maximumDistanceIc,
        this.maxInterpulseTimeIc,
        this.ellipseScalingFactorIc,
        this.maxPulseCountIc,
        this.isIgnoreMissingIc,
        this.nominalDistanceHybrid,
        this.maxDistanceHybrid,
        this.maxInterpulseTimeHybrid);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link LdFlashClusterSettings#isUseLargestAmplitude() isUseLargestAmplitude} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   *
   * @param value A new value for isUseLargestAmplitude
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableLdFlashClusterSettings withIsUseLargestAmplitude(boolean value) {
    if (this.isUseLargestAmplitude == value) {
      return this;
    }
    return new ImmutableLdFlashClusterSettings(
        this.maxFlashDuration,
        this.maxFlashAge,
        this.isIncludeBadPositions,
        this.isUseBestPosition,
        value,
        this.isAllowMixedPolarityCg,
        this.nominalDistanceCg,
        this.maximumDistanceCg,
        this.maxInterstrokeTimeCg,
        this.ellipseScalingFactorCg,
        this.maxMultiplicityCg,
        this.nominalDistanceIc,
        this.maximumDistanceIc,
        this.maxInterpulseTimeIc,
        this.ellipseScalingFactorIc,
        this.maxPulseCountIc,
        this.isIgnoreMissingIc,
        this.nominalDistanceHybrid,
        this.maxDistanceHybrid,
        this.maxInterpulseTimeHybrid);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link LdFlashClusterSettings#isAllowMixedPolarityCg() isAllowMixedPolarityCg} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   *
   * @param value A new value for isAllowMixedPolarityCg
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableLdFlashClusterSettings withIsAllowMixedPolarityCg(boolean value) {
    if (this.isAllowMixedPolarityCg == value) {
      return this;
    }
    return new ImmutableLdFlashClusterSettings(
        this.maxFlashDuration,
        this.maxFlashAge,
        this.isIncludeBadPositions,
        this.isUseBestPosition,
        this.isUseLargestAmplitude,
        value,
        this.nominalDistanceCg,
        this.maximumDistanceCg,
        this.maxInterstrokeTimeCg,
        this.ellipseScalingFactorCg,
        this.maxMultiplicityCg,
        this.nominalDistanceIc,
        this.maximumDistanceIc,
        this.maxInterpulseTimeIc,
        this.ellipseScalingFactorIc,
        this.maxPulseCountIc,
        this.isIgnoreMissingIc,
        this.nominalDistanceHybrid,
        this.maxDistanceHybrid,
        this.maxInterpulseTimeHybrid);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link LdFlashClusterSettings#getNominalDistanceCg() nominalDistanceCg} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   *
   * @param value A new value for nominalDistanceCg
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableLdFlashClusterSettings withNominalDistanceCg(Distance value) {
    // Distance is compared by identity, not equals. An equal but distinct Distance still creates a
    // copy.
    if (this.nominalDistanceCg == value) {
      return this;
    }
    Distance newValue = Objects.requireNonNull(value, "nominalDistanceCg");
    return new ImmutableLdFlashClusterSettings(
        this.maxFlashDuration,
        this.maxFlashAge,
        this.isIncludeBadPositions,
        this.isUseBestPosition,
        this.isUseLargestAmplitude,
        this.isAllowMixedPolarityCg,
        newValue,
        this.maximumDistanceCg,
        this.maxInterstrokeTimeCg,
        this.ellipseScalingFactorCg,
        this.maxMultiplicityCg,
        this.nominalDistanceIc,
        this.maximumDistanceIc,
        this.maxInterpulseTimeIc,
        this.ellipseScalingFactorIc,
        this.maxPulseCountIc,
        this.isIgnoreMissingIc,
        this.nominalDistanceHybrid,
        this.maxDistanceHybrid,
        this.maxInterpulseTimeHybrid);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link LdFlashClusterSettings#getMaximumDistanceCg() maximumDistanceCg} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   *
   * @param value A new value for maximumDistanceCg
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableLdFlashClusterSettings withMaximumDistanceCg(Distance value) {
    if (this.maximumDistanceCg == value) {
      return this;
    }
    Distance newValue = Objects.requireNonNull(value, "maximumDistanceCg");
    return new ImmutableLdFlashClusterSettings(
        this.maxFlashDuration,
        this.maxFlashAge,
        this.isIncludeBadPositions,
        this.isUseBestPosition,
        this.isUseLargestAmplitude,
        this.isAllowMixedPolarityCg,
        this.nominalDistanceCg,
        newValue,
        this.maxInterstrokeTimeCg,
        this.ellipseScalingFactorCg,
        this.maxMultiplicityCg,
        this.nominalDistanceIc,
        this.maximumDistanceIc,
        this.maxInterpulseTimeIc,
        this.ellipseScalingFactorIc,
        this.maxPulseCountIc,
        this.isIgnoreMissingIc,
        this.nominalDistanceHybrid,
        this.maxDistanceHybrid,
        this.maxInterpulseTimeHybrid);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link LdFlashClusterSettings#getMaxInterstrokeTimeCg() maxInterstrokeTimeCg} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   *
   * @param value A new value for maxInterstrokeTimeCg
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableLdFlashClusterSettings withMaxInterstrokeTimeCg(DeltaNanos value) {
    if (this.maxInterstrokeTimeCg == value) {
      return this;
    }
    DeltaNanos newValue = Objects.requireNonNull(value, "maxInterstrokeTimeCg");
    return new ImmutableLdFlashClusterSettings(
        this.maxFlashDuration,
        this.maxFlashAge,
        this.isIncludeBadPositions,
        this.isUseBestPosition,
        this.isUseLargestAmplitude,
        this.isAllowMixedPolarityCg,
        this.nominalDistanceCg,
        this.maximumDistanceCg,
        newValue,
        this.ellipseScalingFactorCg,
        this.maxMultiplicityCg,
        this.nominalDistanceIc,
        this.maximumDistanceIc,
        this.maxInterpulseTimeIc,
        this.ellipseScalingFactorIc,
        this.maxPulseCountIc,
        this.isIgnoreMissingIc,
        this.nominalDistanceHybrid,
        this.maxDistanceHybrid,
        this.maxInterpulseTimeHybrid);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link LdFlashClusterSettings#getEllipseScalingFactorCg() ellipseScalingFactorCg} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   *
   * @param value A new value for ellipseScalingFactorCg
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableLdFlashClusterSettings withEllipseScalingFactorCg(float value) {
    // Bit comparison matches equals and hashCode, not ==. For example, 0.0f and -0.0f are == but
    // have different bit patterns, so passing -0.0f to an instance holding 0.0f yields a new copy.
    // NaN has one bit pattern under floatToIntBits, so passing NaN to an instance holding NaN
    // returns this.
    if (Float.floatToIntBits(this.ellipseScalingFactorCg) == Float.floatToIntBits(value)) {
      return this;
    }
    return new ImmutableLdFlashClusterSettings(
        this.maxFlashDuration,
        this.maxFlashAge,
        this.isIncludeBadPositions,
        this.isUseBestPosition,
        this.isUseLargestAmplitude,
        this.isAllowMixedPolarityCg,
        this.nominalDistanceCg,
        this.maximumDistanceCg,
        this.maxInterstrokeTimeCg,
        value,
        this.maxMultiplicityCg,
        this.nominalDistanceIc,
        this.maximumDistanceIc,
        this.maxInterpulseTimeIc,
        this.ellipseScalingFactorIc,
        this.maxPulseCountIc,
        this.isIgnoreMissingIc,
        this.nominalDistanceHybrid,
        this.maxDistanceHybrid,
        this.maxInterpulseTimeHybrid);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link LdFlashClusterSettings#getMaxMultiplicityCg() maxMultiplicityCg} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   *
   * @param value A new value for maxMultiplicityCg
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableLdFlashClusterSettings withMaxMultiplicityCg(int value) {
    // Ints compare by value, so passing the current multiplicity returns this.
    if (this.maxMultiplicityCg == value) {
      return this;
    }
    return new ImmutableLdFlashClusterSettings(
        this.maxFlashDuration,
        this.maxFlashAge,
        this.isIncludeBadPositions,
        this.isUseBestPosition,
        this.isUseLargestAmplitude,
        this.isAllowMixedPolarityCg,
        this.nominalDistanceCg,
        this.maximumDistanceCg,
        this.maxInterstrokeTimeCg,
        this.ellipseScalingFactorCg,
        value,
        this.nominalDistanceIc,
        this.maximumDistanceIc,
        this.maxInterpulseTimeIc,
        this.ellipseScalingFactorIc,
        this.maxPulseCountIc,
        this.isIgnoreMissingIc,
        this.nominalDistanceHybrid,
        this.maxDistanceHybrid,
        this.maxInterpulseTimeHybrid);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link LdFlashClusterSettings#getNominalDistanceIc() nominalDistanceIc} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   *
   * @param value A new value for nominalDistanceIc
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableLdFlashClusterSettings withNominalDistanceIc(Distance value) {
    if (this.nominalDistanceIc == value) {
      return this;
    }
    Distance newValue = Objects.requireNonNull(value, "nominalDistanceIc");
    return new ImmutableLdFlashClusterSettings(
        this.maxFlashDuration,
        this.maxFlashAge,
        this.isIncludeBadPositions,
        this.isUseBestPosition,
        this.isUseLargestAmplitude,
        this.isAllowMixedPolarityCg,
        this.nominalDistanceCg,
        this.maximumDistanceCg,
        this.maxInterstrokeTimeCg,
        this.ellipseScalingFactorCg,
        this.maxMultiplicityCg,
        newValue,
        this.maximumDistanceIc,
        this.maxInterpulseTimeIc,
        this.ellipseScalingFactorIc,
        this.maxPulseCountIc,
        this.isIgnoreMissingIc,
        this.nominalDistanceHybrid,
        this.maxDistanceHybrid,
        this.maxInterpulseTimeHybrid);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link LdFlashClusterSettings#getMaximumDistanceIc() maximumDistanceIc} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   *
   * @param value A new value for maximumDistanceIc
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableLdFlashClusterSettings withMaximumDistanceIc(Distance value) {
    if (this.maximumDistanceIc == value) {
      return this;
    }
    Distance newValue = Objects.requireNonNull(value, "maximumDistanceIc");
    return new ImmutableLdFlashClusterSettings(
        this.maxFlashDuration,
        this.maxFlashAge,
        this.isIncludeBadPositions,
        this.isUseBestPosition,
        this.isUseLargestAmplitude,
        this.isAllowMixedPolarityCg,
        this.nominalDistanceCg,
        this.maximumDistanceCg,
        this.maxInterstrokeTimeCg,
        this.ellipseScalingFactorCg,
        this.maxMultiplicityCg,
        this.nominalDistanceIc,
        newValue,
        this.maxInterpulseTimeIc,
        this.ellipseScalingFactorIc,
        this.maxPulseCountIc,
        this.isIgnoreMissingIc,
        this.nominalDistanceHybrid,
        this.maxDistanceHybrid,
        this.maxInterpulseTimeHybrid);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link LdFlashClusterSettings#getMaxInterpulseTimeIc() maxInterpulseTimeIc} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   *
   * @param value A new value for maxInterpulseTimeIc
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableLdFlashClusterSettings withMaxInterpulseTimeIc(DeltaNanos value) {
    if (this.maxInterpulseTimeIc == value) {
      return this;
    }
    DeltaNanos newValue = Objects.requireNonNull(value, "maxInterpulseTimeIc");
    return new ImmutableLdFlashClusterSettings(
        this.maxFlashDuration,
        this.maxFlashAge,
        this.isIncludeBadPositions,
        this.isUseBestPosition,
        this.isUseLargestAmplitude,
        this.isAllowMixedPolarityCg,
        this.nominalDistanceCg,
        this.maximumDistanceCg,
        this.maxInterstrokeTimeCg,
        this.ellipseScalingFactorCg,
        this.maxMultiplicityCg,
        this.nominalDistanceIc,
        this.maximumDistanceIc,
        newValue,
        this.ellipseScalingFactorIc,
        this.maxPulseCountIc,
        this.isIgnoreMissingIc,
        this.nominalDistanceHybrid,
        this.maxDistanceHybrid,
        this.maxInterpulseTimeHybrid);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link LdFlashClusterSettings#getEllipseScalingFactorIc() ellipseScalingFactorIc} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   *
   * @param value A new value for ellipseScalingFactorIc
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableLdFlashClusterSettings withEllipseScalingFactorIc(float value) {
    // The same bit comparison as for ellipseScalingFactorCg applies. -0.0f against 0.0f makes a
    // copy, and NaN against NaN returns this.
    if (Float.floatToIntBits(this.ellipseScalingFactorIc) == Float.floatToIntBits(value)) {
      return this;
    }
    return new ImmutableLdFlashClusterSettings(
        this.maxFlashDuration,
        this.maxFlashAge,
        this.isIncludeBadPositions,
        this.isUseBestPosition,
        this.isUseLargestAmplitude,
        this.isAllowMixedPolarityCg,
        this.nominalDistanceCg,
        this.maximumDistanceCg,
        this.maxInterstrokeTimeCg,
        this.ellipseScalingFactorCg,
        this.maxMultiplicityCg,
        this.nominalDistanceIc,
        this.maximumDistanceIc,
        this.maxInterpulseTimeIc,
        value,
        this.maxPulseCountIc,
        this.isIgnoreMissingIc,
        this.nominalDistanceHybrid,
        this.maxDistanceHybrid,
        this.maxInterpulseTimeHybrid);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link LdFlashClusterSettings#getMaxPulseCountIc() maxPulseCountIc} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   *
   * @param value A new value for maxPulseCountIc
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableLdFlashClusterSettings withMaxPulseCountIc(int value) {
    // Ints compare by value, so passing the current count returns this.
    if (this.maxPulseCountIc == value) {
      return this;
    }
    return new ImmutableLdFlashClusterSettings(
        this.maxFlashDuration,
        this.maxFlashAge,
        this.isIncludeBadPositions,
        this.isUseBestPosition,
        this.isUseLargestAmplitude,
        this.isAllowMixedPolarityCg,
        this.nominalDistanceCg,
        this.maximumDistanceCg,
        this.maxInterstrokeTimeCg,
        this.ellipseScalingFactorCg,
        this.maxMultiplicityCg,
        this.nominalDistanceIc,
        this.maximumDistanceIc,
        this.maxInterpulseTimeIc,
        this.ellipseScalingFactorIc,
        value,
        this.isIgnoreMissingIc,
        this.nominalDistanceHybrid,
        this.maxDistanceHybrid,
        this.maxInterpulseTimeHybrid);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link LdFlashClusterSettings#isIgnoreMissingIc() isIgnoreMissingIc} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   *
   * @param value A new value for isIgnoreMissingIc
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableLdFlashClusterSettings withIsIgnoreMissingIc(boolean value) {
    if (this.isIgnoreMissingIc == value) {
      return this;
    }
    return new ImmutableLdFlashClusterSettings(
        this.maxFlashDuration,
        this.maxFlashAge,
        this.isIncludeBadPositions,
        this.isUseBestPosition,
        this.isUseLargestAmplitude,
        this.isAllowMixedPolarityCg,
        this.nominalDistanceCg,
        this.maximumDistanceCg,
        this.maxInterstrokeTimeCg,
        this.ellipseScalingFactorCg,
        this.maxMultiplicityCg,
        this.nominalDistanceIc,
        this.maximumDistanceIc,
        this.maxInterpulseTimeIc,
        this.ellipseScalingFactorIc,
        this.maxPulseCountIc,
        value,
        this.nominalDistanceHybrid,
        this.maxDistanceHybrid,
        this.maxInterpulseTimeHybrid);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link LdFlashClusterSettings#getNominalDistanceHybrid() nominalDistanceHybrid} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   *
   * @param value A new value for nominalDistanceHybrid
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableLdFlashClusterSettings withNominalDistanceHybrid(Distance value) {
    if (this.nominalDistanceHybrid == value) {
      return this;
    }
    Distance newValue = Objects.requireNonNull(value, "nominalDistanceHybrid");
    return new ImmutableLdFlashClusterSettings(
        this.maxFlashDuration,
        this.maxFlashAge,
        this.isIncludeBadPositions,
        this.isUseBestPosition,
        this.isUseLargestAmplitude,
        this.isAllowMixedPolarityCg,
        this.nominalDistanceCg,
        this.maximumDistanceCg,
        this.maxInterstrokeTimeCg,
        this.ellipseScalingFactorCg,
        this.maxMultiplicityCg,
        this.nominalDistanceIc,
        this.maximumDistanceIc,
        this.maxInterpulseTimeIc,
        this.ellipseScalingFactorIc,
        this.maxPulseCountIc,
        this.isIgnoreMissingIc,
        newValue,
        this.maxDistanceHybrid,
        this.maxInterpulseTimeHybrid);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link LdFlashClusterSettings#getMaxDistanceHybrid() maxDistanceHybrid} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   *
   * @param value A new value for maxDistanceHybrid
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableLdFlashClusterSettings withMaxDistanceHybrid(Distance value) {
    if (this.maxDistanceHybrid == value) {
      return this;
    }
    Distance newValue = Objects.requireNonNull(value, "maxDistanceHybrid");
    return new ImmutableLdFlashClusterSettings(
        this.maxFlashDuration,
        this.maxFlashAge,
        this.isIncludeBadPositions,
        this.isUseBestPosition,
        this.isUseLargestAmplitude,
        this.isAllowMixedPolarityCg,
        this.nominalDistanceCg,
        this.maximumDistanceCg,
        this.maxInterstrokeTimeCg,
        this.ellipseScalingFactorCg,
        this.maxMultiplicityCg,
        this.nominalDistanceIc,
        this.maximumDistanceIc,
        this.maxInterpulseTimeIc,
        this.ellipseScalingFactorIc,
        this.maxPulseCountIc,
        this.isIgnoreMissingIc,
        this.nominalDistanceHybrid,
        newValue,
        this.maxInterpulseTimeHybrid);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link LdFlashClusterSettings#getMaxInterpulseTimeHybrid() maxInterpulseTimeHybrid} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   *
   * @param value A new value for maxInterpulseTimeHybrid
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableLdFlashClusterSettings withMaxInterpulseTimeHybrid(DeltaNanos value) {
    if (this.maxInterpulseTimeHybrid == value) {
      return this;
    }
    // The null check comes after the identity test. This is safe because the stored field is never
    // null, so null cannot return this.
    DeltaNanos newValue = Objects.requireNonNull(value, "maxInterpulseTimeHybrid");
    return new ImmutableLdFlashClusterSettings(
        this.maxFlashDuration,
        this.maxFlashAge,
        this.isIncludeBadPositions,
        this.isUseBestPosition,
        this.isUseLargestAmplitude,
        this.isAllowMixedPolarityCg,
        this.nominalDistanceCg,
        this.maximumDistanceCg,
        this.maxInterstrokeTimeCg,
        this.ellipseScalingFactorCg,
        this.maxMultiplicityCg,
        this.nominalDistanceIc,
        this.maximumDistanceIc,
        this.maxInterpulseTimeIc,
        this.ellipseScalingFactorIc,
        this.maxPulseCountIc,
        this.isIgnoreMissingIc,
        this.nominalDistanceHybrid,
        this.maxDistanceHybrid,
        newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableLdFlashClusterSettings} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    // Returning early for the same reference skips the twenty field comparisons.
    if (this == another) return true;
    // A null argument fails instanceof and gives false. Other implementations of
    // LdFlashClusterSettings are never equal to this class, even when every getter returns the
    // same value.
    return another instanceof ImmutableLdFlashClusterSettings
        && equalTo((ImmutableLdFlashClusterSettings) another);
  }

  private boolean equalTo(ImmutableLdFlashClusterSettings another) {
    // The reference fields are never null once construction completes, so calling equals on them
    // cannot throw. Floats are compared by bit pattern, the same way hashCode uses them.
    return maxFlashDuration.equals(another.maxFlashDuration)
        && maxFlashAge.equals(another.maxFlashAge)
        && isIncludeBadPositions == another.isIncludeBadPositions
        && isUseBestPosition == another.isUseBestPosition
        && isUseLargestAmplitude == another.isUseLargestAmplitude
        && isAllowMixedPolarityCg == another.isAllowMixedPolarityCg
        && nominalDistanceCg.equals(another.nominalDistanceCg)
        && maximumDistanceCg.equals(another.maximumDistanceCg)
        && maxInterstrokeTimeCg.equals(another.maxInterstrokeTimeCg)
        && Float.floatToIntBits(ellipseScalingFactorCg) == Float.floatToIntBits(another.ellipseScalingFactorCg)
        && maxMultiplicityCg == another.maxMultiplicityCg
        && nominalDistanceIc.equals(another.nominalDistanceIc)
        && maximumDistanceIc.equals(another.maximumDistanceIc)
        && maxInterpulseTimeIc.equals(another.maxInterpulseTimeIc)
        && Float.floatToIntBits(ellipseScalingFactorIc) == Float.floatToIntBits(another.ellipseScalingFactorIc)
        && maxPulseCountIc == another.maxPulseCountIc
        && isIgnoreMissingIc == another.isIgnoreMissingIc
        && nominalDistanceHybrid.equals(another.nominalDistanceHybrid)
        && maxDistanceHybrid.equals(another.maxDistanceHybrid)
        && maxInterpulseTimeHybrid.equals(another.maxInterpulseTimeHybrid);
  }

  /**
   * Computes a hash code from attributes: {@code maxFlashDuration}, {@code maxFlashAge}, {@code isIncludeBadPositions}, {@code isUseBestPosition}, {@code isUseLargestAmplitude}, {@code isAllowMixedPolarityCg}, {@code nominalDistanceCg}, {@code maximumDistanceCg}, {@code maxInterstrokeTimeCg}, {@code ellipseScalingFactorCg}, {@code maxMultiplicityCg}, {@code nominalDistanceIc}, {@code maximumDistanceIc}, {@code maxInterpulseTimeIc}, {@code ellipseScalingFactorIc}, {@code maxPulseCountIc}, {@code isIgnoreMissingIc}, {@code nominalDistanceHybrid}, {@code maxDistanceHybrid}, {@code maxInterpulseTimeHybrid}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Each step computes h = h * 33 + next, with int overflow wrapping around. For example, the
    // first step gives 5381 * 33 + maxFlashDuration.hashCode() = 177573 + that hash. Reordering
    // the lines changes every hash, and any attribute added to equalTo must also be added here.
    int h = 5381;
    h += (h << 5) + maxFlashDuration.hashCode();
    h += (h << 5) + maxFlashAge.hashCode();
    // Boolean.hashCode gives 1231 for true and 1237 for false, so each flag changes the sum
    // differently.
    h += (h << 5) + Boolean.hashCode(isIncludeBadPositions);
    h += (h << 5) + Boolean.hashCode(isUseBestPosition);
    h += (h << 5) + Boolean.hashCode(isUseLargestAmplitude);
    h += (h << 5) + Boolean.hashCode(isAllowMixedPolarityCg);
    h += (h << 5) + nominalDistanceCg.hashCode();
    h += (h << 5) + maximumDistanceCg.hashCode();
    h += (h << 5) + maxInterstrokeTimeCg.hashCode();
    // Float.hashCode is based on floatToIntBits, which matches the bit comparison in equalTo. Two
    // values that are equal there always hash the same.
    h += (h << 5) + Float.hashCode(ellipseScalingFactorCg);
    // Int attributes are added as their raw value.
    h += (h << 5) + maxMultiplicityCg;
    h += (h << 5) + nominalDistanceIc.hashCode();
    h += (h << 5) + maximumDistanceIc.hashCode();
    h += (h << 5) + maxInterpulseTimeIc.hashCode();
    h += (h << 5) + Float.hashCode(ellipseScalingFactorIc);
    h += (h << 5) + maxPulseCountIc;
    h += (h << 5) + Boolean.hashCode(isIgnoreMissingIc);
    h += (h << 5) + nominalDistanceHybrid.hashCode();
    h += (h << 5) + maxDistanceHybrid.hashCode();
    h += (h << 5) + maxInterpulseTimeHybrid.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code LdFlashClusterSettings} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    // The fields are read directly, so printing never runs a default. The label uses the interface
    // name, not this class's name.
    return "LdFlashClusterSettings{"
        + "maxFlashDuration=" + maxFlashDuration
        + ", maxFlashAge=" + maxFlashAge
        + ", isIncludeBadPositions=" + isIncludeBadPositions
        + ", isUseBestPosition=" + isUseBestPosition
        + ", isUseLargestAmplitude=" + isUseLargestAmplitude
        + ", isAllowMixedPolarityCg=" + isAllowMixedPolarityCg
        + ", nominalDistanceCg=" + nominalDistanceCg
        + ", maximumDistanceCg=" + maximumDistanceCg
        + ", maxInterstrokeTimeCg=" + maxInterstrokeTimeCg
        + ", ellipseScalingFactorCg=" + ellipseScalingFactorCg
        + ", maxMultiplicityCg=" + maxMultiplicityCg
        + ", nominalDistanceIc=" + nominalDistanceIc
        + ", maximumDistanceIc=" + maximumDistanceIc
        + ", maxInterpulseTimeIc=" + maxInterpulseTimeIc
        + ", ellipseScalingFactorIc=" + ellipseScalingFactorIc
        + ", maxPulseCountIc=" + maxPulseCountIc
        + ", isIgnoreMissingIc=" + isIgnoreMissingIc
        + ", nominalDistanceHybrid=" + nominalDistanceHybrid
        + ", maxDistanceHybrid=" + maxDistanceHybrid
        + ", maxInterpulseTimeHybrid=" + maxInterpulseTimeHybrid
        + "}";
  }

  /**
   * Creates an immutable copy of a {@link LdFlashClusterSettings} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable LdFlashClusterSettings instance
   */
  public static ImmutableLdFlashClusterSettings copyOf(LdFlashClusterSettings instance) {
    // An instance of this class is returned as it is, without copying. Any other implementation
    // has every getter read once through the builder. A null from any reference getter throws a
    // NullPointerException naming that attribute.
    if (instance instanceof ImmutableLdFlashClusterSettings) {
      return (ImmutableLdFlashClusterSettings) instance;
    }
    return ImmutableLdFlashClusterSettings.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableLdFlashClusterSettings ImmutableLdFlashClusterSettings}.
   * <pre>
   * ImmutableLdFlashClusterSettings.builder()
   *    .maxFlashDuration(com.landetia.ltg.common.dto.units.DeltaNanos) // optional {@link LdFlashClusterSettings#getMaxFlashDuration() maxFlashDuration}
   *    .maxFlashAge(com.landetia.ltg.common.dto.units.DeltaNanos) // optional {@link LdFlashClusterSettings#getMaxFlashAge() maxFlashAge}
   *    .isIncludeBadPositions(boolean) // optional {@link LdFlashClusterSettings#isIncludeBadPositions() isIncludeBadPositions}
   *    .isUseBestPosition(boolean) // optional {@link LdFlashClusterSettings#isUseBestPosition() isUseBestPosition}
   *    .isUseLargestAmplitude(boolean) // optional {@link LdFlashClusterSettings#isUseLargestAmplitude() isUseLargestAmplitude}
   *    .isAllowMixedPolarityCg(boolean) // optional {@link LdFlashClusterSettings#isAllowMixedPolarityCg() isAllowMixedPolarityCg}
   *    .nominalDistanceCg(com.landetia.ltg.common.dto.units.Distance) // optional {@link LdFlashClusterSettings#getNominalDistanceCg() nominalDistanceCg}
   *    .maximumDistanceCg(com.landetia.ltg.common.dto.units.Distance) // optional {@link LdFlashClusterSettings#getMaximumDistanceCg() maximumDistanceCg}
   *    .maxInterstrokeTimeCg(com.landetia.ltg.common.dto.units.DeltaNanos) // optional {@link LdFlashClusterSettings#getMaxInterstrokeTimeCg() maxInterstrokeTimeCg}
   *    .ellipseScalingFactorCg(float) // optional {@link LdFlashClusterSettings#getEllipseScalingFactorCg() ellipseScalingFactorCg}
   *    .maxMultiplicityCg(int) // optional {@link LdFlashClusterSettings#getMaxMultiplicityCg() maxMultiplicityCg}
   *    .nominalDistanceIc(com.landetia.ltg.common.dto.units.Distance) // optional {@link LdFlashClusterSettings#getNominalDistanceIc() nominalDistanceIc}
   *    .maximumDistanceIc(com.landetia.ltg.common.dto.units.Distance) // optional {@link LdFlashClusterSettings#getMaximumDistanceIc() maximumDistanceIc}
   *    .maxInterpulseTimeIc(com.landetia.ltg.common.dto.units.DeltaNanos) // optional {@link LdFlashClusterSettings#getMaxInterpulseTimeIc() maxInterpulseTimeIc}
   *    .ellipseScalingFactorIc(float) // optional {@link LdFlashClusterSettings#getEllipseScalingFactorIc() ellipseScalingFactorIc}
   *    .maxPulseCountIc(int) // optional {@link LdFlashClusterSettings#getMaxPulseCountIc() maxPulseCountIc}
   *    .isIgnoreMissingIc(boolean) // optional {@link LdFlashClusterSettings#isIgnoreMissingIc() isIgnoreMissingIc}
   *    .nominalDistanceHybrid(com.landetia.ltg.common.dto.units.Distance) // optional {@link LdFlashClusterSettings#getNominalDistanceHybrid() nominalDistanceHybrid}
   *    .maxDistanceHybrid(com.landetia.ltg.common.dto.units.Distance) // optional {@link LdFlashClusterSettings#getMaxDistanceHybrid() maxDistanceHybrid}
   *    .maxInterpulseTimeHybrid(com.landetia.ltg.common.dto.units.DeltaNanos) // optional {@link LdFlashClusterSettings#getMaxInterpulseTimeHybrid() maxInterpulseTimeHybrid}
   *    .build();
   * </pre>
   * @return A new ImmutableLdFlashClusterSettings builder
   */
  public static Builder builder() {
    // Each call returns a new builder with nothing set, so one caller's values never leak into
    // another's.
    return new Builder();
  }

  /**
   * Builds instances of type {@link ImmutableLdFlashClusterSettings ImmutableLdFlashClusterSettings}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static final class Builder {
    /**
     * Each primitive attribute has one flag bit, because false, 0 and 0.0f are valid explicit
     * values and cannot mean "unset". Nine bits are in use, so the next flag would be 0x200L.
     */
    private static final long OPT_BIT_IS_INCLUDE_BAD_POSITIONS = 0x1L;
    private static final long OPT_BIT_IS_USE_BEST_POSITION = 0x2L;
    private static final long OPT_BIT_IS_USE_LARGEST_AMPLITUDE = 0x4L;
    private static final long OPT_BIT_IS_ALLOW_MIXED_POLARITY_CG = 0x8L;
    private static final long OPT_BIT_ELLIPSE_SCALING_FACTOR_CG = 0x10L;
    private static final long OPT_BIT_MAX_MULTIPLICITY_CG = 0x20L;
    private static final long OPT_BIT_ELLIPSE_SCALING_FACTOR_IC = 0x40L;
    private static final long OPT_BIT_MAX_PULSE_COUNT_IC = 0x80L;
    private static final long OPT_BIT_IS_IGNORE_MISSING_IC = 0x100L;
    /**
     * This starts at 0, meaning no primitive attribute has been set. Bits are only ever set, never
     * cleared.
     */
    private long optBits;

    /**
     * Null means the attribute was never set, and the constructor then falls back to the interface
     * default. The setters reject null, so a caller cannot put a field back to "unset".
     */
    private @Nullable DeltaNanos maxFlashDuration;
    private @Nullable DeltaNanos maxFlashAge;
    /**
     * Whether this value is used depends on its opt bit, not on the field's value.
     */
    private boolean isIncludeBadPositions;
    private boolean isUseBestPosition;
    private boolean isUseLargestAmplitude;
    private boolean isAllowMixedPolarityCg;
    private @Nullable Distance nominalDistanceCg;
    private @Nullable Distance maximumDistanceCg;
    private @Nullable DeltaNanos maxInterstrokeTimeCg;
    private float ellipseScalingFactorCg;
    private int maxMultiplicityCg;
    private @Nullable Distance nominalDistanceIc;
    private @Nullable Distance maximumDistanceIc;
    private @Nullable DeltaNanos maxInterpulseTimeIc;
    private float ellipseScalingFactorIc;
    private int maxPulseCountIc;
    private boolean isIgnoreMissingIc;
    private @Nullable Distance nominalDistanceHybrid;
    private @Nullable Distance maxDistanceHybrid;
    private @Nullable DeltaNanos maxInterpulseTimeHybrid;

    /**
     * This is private so builders are obtained only through builder().
     */
    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code LdFlashClusterSettings} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(LdFlashClusterSettings instance) {
      // Every attribute is copied, including values that equal their defaults. All attributes
      // therefore count as explicitly set, and build() runs no defaults for a builder filled this
      // way. Values set earlier on this builder are overwritten.
      Objects.requireNonNull(instance, "instance");
      // Reading the source's getter may run that source's own defaults. With a source that is also
      // an ImmutableLdFlashClusterSettings, this just reads its final fields.
      maxFlashDuration(instance.getMaxFlashDuration());
      maxFlashAge(instance.getMaxFlashAge());
      isIncludeBadPositions(instance.isIncludeBadPositions());
      isUseBestPosition(instance.isUseBestPosition());
      isUseLargestAmplitude(instance.isUseLargestAmplitude());
      isAllowMixedPolarityCg(instance.isAllowMixedPolarityCg());
      nominalDistanceCg(instance.getNominalDistanceCg());
      maximumDistanceCg(instance.getMaximumDistanceCg());
      maxInterstrokeTimeCg(instance.getMaxInterstrokeTimeCg());
      // The float is copied bit for bit, so NaN and -0.0f survive the copy.
      ellipseScalingFactorCg(instance.getEllipseScalingFactorCg());
      maxMultiplicityCg(instance.getMaxMultiplicityCg());
      nominalDistanceIc(instance.getNominalDistanceIc());
      maximumDistanceIc(instance.getMaximumDistanceIc());
      maxInterpulseTimeIc(instance.getMaxInterpulseTimeIc());
      ellipseScalingFactorIc(instance.getEllipseScalingFactorIc());
      maxPulseCountIc(instance.getMaxPulseCountIc());
      isIgnoreMissingIc(instance.isIgnoreMissingIc());
      nominalDistanceHybrid(instance.getNominalDistanceHybrid());
      maxDistanceHybrid(instance.getMaxDistanceHybrid());
      maxInterpulseTimeHybrid(instance.getMaxInterpulseTimeHybrid());
      return this;
    }

    /**
     * Initializes the value for the {@link LdFlashClusterSettings#getMaxFlashDuration() maxFlashDuration} attribute.
     * @param maxFlashDuration The value for maxFlashDuration 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder maxFlashDuration(DeltaNanos maxFlashDuration) {
      // Null is rejected here because null in the builder is reserved for "not set".
      this.maxFlashDuration = Objects.requireNonNull(maxFlashDuration, "maxFlashDuration");
      return this;
    }

    /**
     * Initializes the value for the {@link LdFlashClusterSettings#getMaxFlashAge() maxFlashAge} attribute.
     * @param maxFlashAge The value for maxFlashAge 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder maxFlashAge(DeltaNanos maxFlashAge) {
      this.maxFlashAge = Objects.requireNonNull(maxFlashAge, "maxFlashAge");
      return this;
    }

    /**
     * Initializes the value for the {@link LdFlashClusterSettings#isIncludeBadPositions() isIncludeBadPositions} attribute.
     * @param isIncludeBadPositions The value for isIncludeBadPositions 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder isIncludeBadPositions(boolean isIncludeBadPositions) {
      this.isIncludeBadPositions = isIncludeBadPositions;
      // This records that the value was given explicitly, so build() uses it instead of the
      // default even when it is false.
      optBits |= OPT_BIT_IS_INCLUDE_BAD_POSITIONS;
      return this;
    }

    /**
     * Initializes the value for the {@link LdFlashClusterSettings#isUseBestPosition() isUseBestPosition} attribute.
     * @param isUseBestPosition The value for isUseBestPosition 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder isUseBestPosition(boolean isUseBestPosition) {
      this.isUseBestPosition = isUseBestPosition;
      optBits |= OPT_BIT_IS_USE_BEST_POSITION;
      return this;
    }

    /**
     * Initializes the value for the {@link LdFlashClusterSettings#isUseLargestAmplitude() isUseLargestAmplitude} attribute.
     * @param isUseLargestAmplitude The value for isUseLargestAmplitude 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder isUseLargestAmplitude(boolean isUseLargestAmplitude) {
      this.isUseLargestAmplitude = isUseLargestAmplitude;
      optBits |= OPT_BIT_IS_USE_LARGEST_AMPLITUDE;
      return this;
    }

    /**
     * Initializes the value for the {@link LdFlashClusterSettings#isAllowMixedPolarityCg() isAllowMixedPolarityCg} attribute.
     * @param isAllowMixedPolarityCg The value for isAllowMixedPolarityCg 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder isAllowMixedPolarityCg(boolean isAllowMixedPolarityCg) {
      this.isAllowMixedPolarityCg = isAllowMixedPolarityCg;
      optBits |= OPT_BIT_IS_ALLOW_MIXED_POLARITY_CG;
      return this;
    }

    /**
     * Initializes the value for the {@link LdFlashClusterSettings#getNominalDistanceCg() nominalDistanceCg} attribute.
     * @param nominalDistanceCg The value for nominalDistanceCg 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder nominalDistanceCg(Distance nominalDistanceCg) {
      this.nominalDistanceCg = Objects.requireNonNull(nominalDistanceCg, "nominalDistanceCg");
      return this;
    }

    /**
     * Initializes the value for the {@link LdFlashClusterSettings#getMaximumDistanceCg() maximumDistanceCg} attribute.
     * @param maximumDistanceCg The value for maximumDistanceCg 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder maximumDistanceCg(Distance maximumDistanceCg) {
      this.maximumDistanceCg = Objects.requireNonNull(maximumDistanceCg, "maximumDistanceCg");
      return this;
    }

    /**
     * Initializes the value for the {@link LdFlashClusterSettings#getMaxInterstrokeTimeCg() maxInterstrokeTimeCg} attribute.
     * @param maxInterstrokeTimeCg The value for maxInterstrokeTimeCg 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder maxInterstrokeTimeCg(DeltaNanos maxInterstrokeTimeCg) {
      this.maxInterstrokeTimeCg = Objects.requireNonNull(maxInterstrokeTimeCg, "maxInterstrokeTimeCg");
      return this;
    }

    /**
     * Initializes the value for the {@link LdFlashClusterSettings#getEllipseScalingFactorCg() ellipseScalingFactorCg} attribute.
     * @param ellipseScalingFactorCg The value for ellipseScalingFactorCg 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder ellipseScalingFactorCg(float ellipseScalingFactorCg) {
      this.ellipseScalingFactorCg = ellipseScalingFactorCg;
      // Setting the bit makes an explicit 0.0f count as set, where it would otherwise look like
      // the default for an unset float.
      optBits |= OPT_BIT_ELLIPSE_SCALING_FACTOR_CG;
      return this;
    }

    /**
     * Initializes the value for the {@link LdFlashClusterSettings#getMaxMultiplicityCg() maxMultiplicityCg} attribute.
     * @param maxMultiplicityCg The value for maxMultiplicityCg 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder maxMultiplicityCg(int maxMultiplicityCg) {
      this.maxMultiplicityCg = maxMultiplicityCg;
      // Without this bit an explicit 0 would be taken as unset and replaced by the default.
      optBits |= OPT_BIT_MAX_MULTIPLICITY_CG;
      return this;
    }

    /**
     * Initializes the value for the {@link LdFlashClusterSettings#getNominalDistanceIc() nominalDistanceIc} attribute.
     * @param nominalDistanceIc The value for nominalDistanceIc 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder nominalDistanceIc(Distance nominalDistanceIc) {
      this.nominalDistanceIc = Objects.requireNonNull(nominalDistanceIc, "nominalDistanceIc");
      return this;
    }

    /**
     * Initializes the value for the {@link LdFlashClusterSettings#getMaximumDistanceIc() maximumDistanceIc} attribute.
     * @param maximumDistanceIc The value for maximumDistanceIc 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder maximumDistanceIc(Distance maximumDistanceIc) {
      this.maximumDistanceIc = Objects.requireNonNull(maximumDistanceIc, "maximumDistanceIc");
      return this;
    }

    /**
     * Initializes the value for the {@link LdFlashClusterSettings#getMaxInterpulseTimeIc() maxInterpulseTimeIc} attribute.
     * @param maxInterpulseTimeIc The value for maxInterpulseTimeIc 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder maxInterpulseTimeIc(DeltaNanos maxInterpulseTimeIc) {
      this.maxInterpulseTimeIc = Objects.requireNonNull(maxInterpulseTimeIc, "maxInterpulseTimeIc");
      return this;
    }

    /**
     * Initializes the value for the {@link LdFlashClusterSettings#getEllipseScalingFactorIc() ellipseScalingFactorIc} attribute.
     * @param ellipseScalingFactorIc The value for ellipseScalingFactorIc 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder ellipseScalingFactorIc(float ellipseScalingFactorIc) {
      this.ellipseScalingFactorIc = ellipseScalingFactorIc;
      optBits |= OPT_BIT_ELLIPSE_SCALING_FACTOR_IC;
      return this;
    }

    /**
     * Initializes the value for the {@link LdFlashClusterSettings#getMaxPulseCountIc() maxPulseCountIc} attribute.
     * @param maxPulseCountIc The value for maxPulseCountIc 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder maxPulseCountIc(int maxPulseCountIc) {
      this.maxPulseCountIc = maxPulseCountIc;
      optBits |= OPT_BIT_MAX_PULSE_COUNT_IC;
      return this;
    }

    /**
     * Initializes the value for the {@link LdFlashClusterSettings#isIgnoreMissingIc() isIgnoreMissingIc} attribute.
     * @param isIgnoreMissingIc The value for isIgnoreMissingIc 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder isIgnoreMissingIc(boolean isIgnoreMissingIc) {
      this.isIgnoreMissingIc = isIgnoreMissingIc;
      optBits |= OPT_BIT_IS_IGNORE_MISSING_IC;
      return this;
    }

    /**
     * Initializes the value for the {@link LdFlashClusterSettings#getNominalDistanceHybrid() nominalDistanceHybrid} attribute.
     * @param nominalDistanceHybrid The value for nominalDistanceHybrid 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder nominalDistanceHybrid(Distance nominalDistanceHybrid) {
      // Rejects null so that an unset nominalDistanceHybrid stays distinguishable and falls back
      // to its default in build().
      this.nominalDistanceHybrid = Objects.requireNonNull(nominalDistanceHybrid, "nominalDistanceHybrid");
      return this;
    }

    /**
     * Initializes the value for the {@link LdFlashClusterSettings#getMaxDistanceHybrid() maxDistanceHybrid} attribute.
     * @param maxDistanceHybrid The value for maxDistanceHybrid 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder maxDistanceHybrid(Distance maxDistanceHybrid) {
      this.maxDistanceHybrid = Objects.requireNonNull(maxDistanceHybrid, "maxDistanceHybrid");
      return this;
    }

    /**
     * Initializes the value for the {@link LdFlashClusterSettings#getMaxInterpulseTimeHybrid() maxInterpulseTimeHybrid} attribute.
     * @param maxInterpulseTimeHybrid The value for maxInterpulseTimeHybrid 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder maxInterpulseTimeHybrid(DeltaNanos maxInterpulseTimeHybrid) {
      this.maxInterpulseTimeHybrid = Objects.requireNonNull(maxInterpulseTimeHybrid, "maxInterpulseTimeHybrid");
      return this;
    }

    /**
     * Builds a new {@link ImmutableLdFlashClusterSettings ImmutableLdFlashClusterSettings}.
     * @return An immutable instance of LdFlashClusterSettings
     * @throws IllegalStateException if attribute initializers form a cycle
     */
    public ImmutableLdFlashClusterSettings build() {
      // The builder's values are copied into final fields, so later calls on this builder do not
      // change instances already built. Calling build() twice gives two separate, equal instances,
      // as long as the defaults themselves give equal values.
      return new ImmutableLdFlashClusterSettings(this);
    }

    /**
     * This is true only after isIncludeBadPositions(boolean) has been called on this builder,
     * whatever value was passed.
     */
    private boolean isIncludeBadPositionsIsSet() {
      return (optBits & OPT_BIT_IS_INCLUDE_BAD_POSITIONS) != 0;
    }

    private boolean isUseBestPositionIsSet() {
      return (optBits & OPT_BIT_IS_USE_BEST_POSITION) != 0;
    }

    private boolean isUseLargestAmplitudeIsSet() {
      return (optBits & OPT_BIT_IS_USE_LARGEST_AMPLITUDE) != 0;
    }

    private boolean isAllowMixedPolarityCgIsSet() {
      return (optBits & OPT_BIT_IS_ALLOW_MIXED_POLARITY_CG) != 0;
    }

    private boolean ellipseScalingFactorCgIsSet() {
      return (optBits & OPT_BIT_ELLIPSE_SCALING_FACTOR_CG) != 0;
    }

    private boolean maxMultiplicityCgIsSet() {
      return (optBits & OPT_BIT_MAX_MULTIPLICITY_CG) != 0;
    }

    private boolean ellipseScalingFactorIcIsSet() {
      return (optBits & OPT_BIT_ELLIPSE_SCALING_FACTOR_IC) != 0;
    }

    private boolean maxPulseCountIcIsSet() {
      return (optBits & OPT_BIT_MAX_PULSE_COUNT_IC) != 0;
    }

    private boolean isIgnoreMissingIcIsSet() {
      return (optBits & OPT_BIT_IS_IGNORE_MISSING_IC) != 0;
    }
  }
}
