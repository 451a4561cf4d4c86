package com.landetia.ltg.common.calc.flashcalc;

import com.landetia.ltg.common.calc.geometry.EllipseImplicit;
import com.landetia.ltg.common.dto.ldflash.LdFlashClusterSettings;
import com.landetia.ltg.common.dto.units.TimeNanos;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.ToLongFunction;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Immutable implementation of {@link FlashCalcConfig}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableFlashCalcConfig.builder()}.
 */
@ParametersAreNonnullByDefault
@Immutable
public final class ImmutableFlashCalcConfig implements FlashCalcConfig {

  private final LdFlashClusterSettings flashClusterSettings;
  private final ToLongFunction<TimeNanos> flashIdGenerator;
  private final boolean isUseEllipseCollisionNominalDistance;
  private final EllipseImplicit nominalCgRange;
  private final EllipseImplicit nominalHybridRange;
  private final EllipseImplicit nominalIcRange;

  /**
   * These build stages let the shim detect re-entry while an attribute is being derived. The shim
   * exists only during construction and is nulled at the end of each constructor.
   */
  private static final int STAGE_INITIALIZING = -0x1;
  private static final int STAGE_UNINITIALIZED = 0x0;
  private static final int STAGE_INITIALIZED = 0x1;
  private transient volatile InitShim initShim = new InitShim();

  /**
   * The shim holds derived attributes while construction is in progress. An interface default that
   * calls another getter gets a lazily computed value instead of an unassigned final field.
   */
  private final class InitShim {
    private ToLongFunction<TimeNanos> flashIdGenerator;
    private int flashIdGeneratorBuildStage = STAGE_UNINITIALIZED;

    ToLongFunction<TimeNanos> getFlashIdGenerator() {
      // Reaching an attribute that is still being initialised means interface defaults depend on
      // each other in a cycle. This throws, naming the attributes involved, instead of recursing
      // until the stack overflows.
      if (flashIdGeneratorBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (flashIdGeneratorBuildStage == STAGE_UNINITIALIZED) {
        flashIdGeneratorBuildStage = STAGE_INITIALIZING;
        // The interface default must not return null.
        this.flashIdGenerator = Objects.requireNonNull(ImmutableFlashCalcConfig.this.getFlashIdGeneratorInitialize(), "flashIdGenerator");
        flashIdGeneratorBuildStage = STAGE_INITIALIZED;
      }
      return this.flashIdGenerator;
    }

    /**
     * Marking the value initialised here means the interface default is never consulted for a
     * value that was supplied explicitly.
     */
    void flashIdGenerator(ToLongFunction<TimeNanos> flashIdGenerator) {
      this.flashIdGenerator = flashIdGenerator;
      flashIdGeneratorBuildStage = STAGE_INITIALIZED;
    }

    private boolean isUseEllipseCollisionNominalDistance;
    private int isUseEllipseCollisionNominalDistanceBuildStage = STAGE_UNINITIALIZED;

    boolean isUseEllipseCollisionNominalDistance() {
      if (isUseEllipseCollisionNominalDistanceBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (isUseEllipseCollisionNominalDistanceBuildStage == STAGE_UNINITIALIZED) {
        isUseEllipseCollisionNominalDistanceBuildStage = STAGE_INITIALIZING;
        this.isUseEllipseCollisionNominalDistance = isUseEllipseCollisionNominalDistanceInitialize();
        isUseEllipseCollisionNominalDistanceBuildStage = STAGE_INITIALIZED;
      }
      return this.isUseEllipseCollisionNominalDistance;
    }

    void isUseEllipseCollisionNominalDistance(boolean isUseEllipseCollisionNominalDistance) {
      this.isUseEllipseCollisionNominalDistance = isUseEllipseCollisionNominalDistance;
      isUseEllipseCollisionNominalDistanceBuildStage = STAGE_INITIALIZED;
    }

    private EllipseImplicit nominalCgRange;
    private int nominalCgRangeBuildStage = STAGE_UNINITIALIZED;

    EllipseImplicit getNominalCgRange() {
      if (nominalCgRangeBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (nominalCgRangeBuildStage == STAGE_UNINITIALIZED) {
        nominalCgRangeBuildStage = STAGE_INITIALIZING;
        this.nominalCgRange = Objects.requireNonNull(ImmutableFlashCalcConfig.this.getNominalCgRangeInitialize(), "nominalCgRange");
        nominalCgRangeBuildStage = STAGE_INITIALIZED;
      }
      return this.nominalCgRange;
    }

    private EllipseImplicit nominalHybridRange;
    private int nominalHybridRangeBuildStage = STAGE_UNINITIALIZED;

    EllipseImplicit getNominalHybridRange() {
      if (nominalHybridRangeBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (nominalHybridRangeBuildStage == STAGE_UNINITIALIZED) {
        nominalHybridRangeBuildStage = STAGE_INITIALIZING;
        this.nominalHybridRange = Objects.requireNonNull(ImmutableFlashCalcConfig.this.getNominalHybridRangeInitialize(), "nominalHybridRange");
        nominalHybridRangeBuildStage = STAGE_INITIALIZED;
      }
      return this.nominalHybridRange;
    }

    private EllipseImplicit nominalIcRange;
    private int nominalIcRangeBuildStage = STAGE_UNINITIALIZED;

    EllipseImplicit getNominalIcRange() {
      if (nominalIcRangeBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (nominalIcRangeBuildStage == STAGE_UNINITIALIZED) {
        nominalIcRangeBuildStage = STAGE_INITIALIZING;
        this.nominalIcRange = Objects.requireNonNull(ImmutableFlashCalcConfig.this.getNominalIcRangeInitialize(), "nominalIcRange");
        nominalIcRangeBuildStage = STAGE_INITIALIZED;
      }
      return this.nominalIcRange;
    }

    private String formatInitCycleMessage() {
      ArrayList<String> attributes = new ArrayList<>();
      if (flashIdGeneratorBuildStage == STAGE_INITIALIZING) attributes.add("flashIdGenerator");
      if (isUseEllipseCollisionNominalDistanceBuildStage == STAGE_INITIALIZING) attributes.add("isUseEllipseCollisionNominalDistance");
      if (nominalCgRangeBuildStage == STAGE_INITIALIZING) attributes.add("nominalCgRange");
      if (nominalHybridRangeBuildStage == STAGE_INITIALIZING) attributes.add("nominalHybridRange");
      if (nominalIcRangeBuildStage == STAGE_INITIALIZING) attributes.add("nominalIcRange");
      return "Cannot build FlashCalcConfig, attribute initializers form cycle" + attributes;
    }
  }

  /**
   * These wrappers exist because FlashCalcConfig.super calls are allowed only in the implementing
   * class itself, not in the inner InitShim.
   */
  private ToLongFunction<TimeNanos> getFlashIdGeneratorInitialize() {
    return FlashCalcConfig.super.getFlashIdGenerator();
  }

  private boolean isUseEllipseCollisionNominalDistanceInitialize() {
    return FlashCalcConfig.super.isUseEllipseCollisionNominalDistance();
  }

  private EllipseImplicit getNominalCgRangeInitialize() {
    return FlashCalcConfig.super.getNominalCgRange();
  }

  private EllipseImplicit getNominalHybridRangeInitialize() {
    return FlashCalcConfig.super.getNominalHybridRange();
  }

  private EllipseImplicit getNominalIcRangeInitialize() {
    return FlashCalcConfig.super.getNominalIcRange();
  }

  /**
   * The values given to the builder are seeded into the shim before anything is derived. Any
   * default that reads them through the getters then sees the supplied values rather than its own
   * defaults.
   */
  private ImmutableFlashCalcConfig(Builder builder) {
    this.flashClusterSettings = builder.flashClusterSettings;
    // A null here means the builder never set a generator, so the interface default is used.
    if (builder.flashIdGenerator != null) {
      initShim.flashIdGenerator(builder.flashIdGenerator);
    }
    // A boolean field alone cannot tell an explicit false from an unset value, so the builder
    // tracks this with optBits.
    if (builder.isUseEllipseCollisionNominalDistanceIsSet()) {
      initShim.isUseEllipseCollisionNominalDistance(builder.isUseEllipseCollisionNominalDistance);
    }
    this.flashIdGenerator = initShim.getFlashIdGenerator();
    this.isUseEllipseCollisionNominalDistance = initShim.isUseEllipseCollisionNominalDistance();
    // The three nominal ranges are always derived from the interface defaults and can never be
    // supplied. They are computed after the settable attributes are fixed.
    this.nominalCgRange = initShim.getNominalCgRange();
    this.nominalHybridRange = initShim.getNominalHybridRange();
    this.nominalIcRange = initShim.getNominalIcRange();
    // Once the shim is nulled, getters read the final fields and no default is invoked again.
    this.initShim = null;
  }

  /**
   * This constructor is used by the with* copies. Only the three settable attributes carry over,
   * and the nominal ranges are derived again for every copy.
   */
  private ImmutableFlashCalcConfig(
      LdFlashClusterSettings flashClusterSettings,
      ToLongFunction<TimeNanos> flashIdGenerator,
      boolean isUseEllipseCollisionNominalDistance) {
    this.flashClusterSettings = flashClusterSettings;
    this.flashIdGenerator = flashIdGenerator;
    this.isUseEllipseCollisionNominalDistance = isUseEllipseCollisionNominalDistance;
    initShim.flashIdGenerator(this.flashIdGenerator);
    initShim.isUseEllipseCollisionNominalDistance(this.isUseEllipseCollisionNominalDistance);
    this.nominalCgRange = initShim.getNominalCgRange();
    this.nominalHybridRange = initShim.getNominalHybridRange();
    this.nominalIcRange = initShim.getNominalIcRange();
    this.initShim = null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public LdFlashClusterSettings getFlashClusterSettings() {
    return flashClusterSettings;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ToLongFunction<TimeNanos> getFlashIdGenerator() {
    // The volatile field is read once, so the null check and the use see the same shim.
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getFlashIdGenerator()
        : this.flashIdGenerator;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isUseEllipseCollisionNominalDistance() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.isUseEllipseCollisionNominalDistance()
        : this.isUseEllipseCollisionNominalDistance;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public EllipseImplicit getNominalCgRange() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getNominalCgRange()
        : this.nominalCgRange;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public EllipseImplicit getNominalHybridRange() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getNominalHybridRange()
        : this.nominalHybridRange;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public EllipseImplicit getNominalIcRange() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getNominalIcRange()
        : this.nominalIcRange;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link FlashCalcConfig#getFlashClusterSettings() flashClusterSettings} attribute.
   * A reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for flashClusterSettings
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableFlashCalcConfig withFlashClusterSettings(LdFlashClusterSettings value) {
    // Equality is checked by reference only; an equal but distinct settings object still produces
    // a copy.
    if (this.flashClusterSettings == value) return this;
    LdFlashClusterSettings newValue = Objects.requireNonNull(value, "flashClusterSettings");
    return new ImmutableFlashCalcConfig(newValue, this.flashIdGenerator, this.isUseEllipseCollisionNominalDistance);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link FlashCalcConfig#getFlashIdGenerator() flashIdGenerator} attribute.
   * A reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for flashIdGenerator
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableFlashCalcConfig withFlashIdGenerator(ToLongFunction<TimeNanos> value) {
    if (this.flashIdGenerator == value) return this;
    ToLongFunction<TimeNanos> newValue = Objects.requireNonNull(value, "flashIdGenerator");
    return new ImmutableFlashCalcConfig(this.flashClusterSettings, newValue, this.isUseEllipseCollisionNominalDistance);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link FlashCalcConfig#isUseEllipseCollisionNominalDistance() isUseEllipseCollisionNominalDistance} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for isUseEllipseCollisionNominalDistance
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableFlashCalcConfig withIsUseEllipseCollisionNominalDistance(boolean value) {
    // Primitive comparison, so setting the current value returns this unchanged.
    if (this.isUseEllipseCollisionNominalDistance == value) return this;
    return new ImmutableFlashCalcConfig(this.flashClusterSettings, this.flashIdGenerator, value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableFlashCalcConfig} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableFlashCalcConfig
        && equalTo((ImmutableFlashCalcConfig) another);
  }

  private boolean equalTo(ImmutableFlashCalcConfig another) {
    // The generator is compared with its own equals. Function objects that do not override equals
    // compare by identity, so two configs built with separately created generators are unequal.
    return flashClusterSettings.equals(another.flashClusterSettings)
        && flashIdGenerator.equals(another.flashIdGenerator)
        && isUseEllipseCollisionNominalDistance == another.isUseEllipseCollisionNominalDistance
        && nominalCgRange.equals(another.nominalCgRange)
        && nominalHybridRange.equals(another.nominalHybridRange)
        && nominalIcRange.equals(another.nominalIcRange);
  }

  /**
   * Computes a hash code from attributes: {@code flashClusterSettings}, {@code flashIdGenerator}, {@code isUseEllipseCollisionNominalDistance}, {@code nominalCgRange}, {@code nominalHybridRange}, {@code nominalIcRange}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Same scheme as elsewhere: h = 33 * h + attributeHash per attribute, starting at 5381 and
    // wrapping on overflow.
    int h = 5381;
    h += (h << 5) + flashClusterSettings.hashCode();
    h += (h << 5) + flashIdGenerator.hashCode();
    h += (h << 5) + Boolean.hashCode(isUseEllipseCollisionNominalDistance);
    h += (h << 5) + nominalCgRange.hashCode();
    h += (h << 5) + nominalHybridRange.hashCode();
    h += (h << 5) + nominalIcRange.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code FlashCalcConfig} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "FlashCalcConfig{"
        + "flashClusterSettings=" + flashClusterSettings
        + ", flashIdGenerator=" + flashIdGenerator
        + ", isUseEllipseCollisionNominalDistance=" + isUseEllipseCollisionNominalDistance
        + ", nominalCgRange=" + nominalCgRange
        + ", nominalHybridRange=" + nominalHybridRange
        + ", nominalIcRange=" + nominalIcRange
        + "}";
  }

  /**
   * Construct a new immutable {@code FlashCalcConfig} instance.
   * @param instance The instance to copy
   * @return A copied immutable FlashCalcConfig instance
   */
  public static ImmutableFlashCalcConfig copyOf(FlashCalcConfig instance) {
    // An existing immutable instance is returned without copying.
    if (instance instanceof ImmutableFlashCalcConfig) {
      return (ImmutableFlashCalcConfig) instance;
    }
    return ImmutableFlashCalcConfig.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableFlashCalcConfig ImmutableFlashCalcConfig}.
   * @return A new ImmutableFlashCalcConfig builder
   */
  public static ImmutableFlashCalcConfig.Builder builder() {
    return new ImmutableFlashCalcConfig.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableFlashCalcConfig ImmutableFlashCalcConfig}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static final class Builder {
    /**
     * Both constants are 0x1, but they mark bits in different words, initBits and optBits, so they
     * do not clash.
     */
    private static final long INIT_BIT_FLASH_CLUSTER_SETTINGS = 0x1L;
    private static final long OPT_BIT_IS_USE_ELLIPSE_COLLISION_NOMINAL_DISTANCE = 0x1L;
    /**
     * Only flashClusterSettings is required, so only its bit starts set.
     */
    private long initBits = 0x1L;
    private long optBits;

    private @Nullable LdFlashClusterSettings flashClusterSettings;
    private @Nullable ToLongFunction<TimeNanos> flashIdGenerator;
    private boolean isUseEllipseCollisionNominalDistance;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code FlashCalcConfig} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(FlashCalcConfig instance) {
      Objects.requireNonNull(instance, "instance");
      flashClusterSettings(instance.getFlashClusterSettings());
      // The source's generator, which may itself be that source's default, is copied as an
      // explicit value.
      flashIdGenerator(instance.getFlashIdGenerator());
      isUseEllipseCollisionNominalDistance(instance.isUseEllipseCollisionNominalDistance());
      return this;
    }

    /**
     * Initializes the value for the {@link FlashCalcConfig#getFlashClusterSettings() flashClusterSettings} attribute.
     * @param flashClusterSettings The value for flashClusterSettings 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder flashClusterSettings(LdFlashClusterSettings flashClusterSettings) {
      this.flashClusterSettings = Objects.requireNonNull(flashClusterSettings, "flashClusterSettings");
      initBits &= ~INIT_BIT_FLASH_CLUSTER_SETTINGS;
      return this;
    }

    /**
     * Initializes the value for the {@link FlashCalcConfig#getFlashIdGenerator() flashIdGenerator} attribute.
     * @param flashIdGenerator The value for flashIdGenerator 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder flashIdGenerator(ToLongFunction<TimeNanos> flashIdGenerator) {
      // No init bit is cleared because the generator is optional. While the field stays null, the
      // interface default is used.
      this.flashIdGenerator = Objects.requireNonNull(flashIdGenerator, "flashIdGenerator");
      return this;
    }

    /**
     * Initializes the value for the {@link FlashCalcConfig#isUseEllipseCollisionNominalDistance() isUseEllipseCollisionNominalDistance} attribute.
     * @param isUseEllipseCollisionNominalDistance The value for isUseEllipseCollisionNominalDistance 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder isUseEllipseCollisionNominalDistance(boolean isUseEllipseCollisionNominalDistance) {
      this.isUseEllipseCollisionNominalDistance = isUseEllipseCollisionNominalDistance;
      optBits |= OPT_BIT_IS_USE_ELLIPSE_COLLISION_NOMINAL_DISTANCE;
      return this;
    }

    /**
     * Builds a new {@link ImmutableFlashCalcConfig ImmutableFlashCalcConfig}.
     * @return An immutable instance of FlashCalcConfig
     * @throws IllegalStateException if any required attributes are missing
     */
    public ImmutableFlashCalcConfig build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableFlashCalcConfig(this);
    }

    private boolean isUseEllipseCollisionNominalDistanceIsSet() {
      return (optBits & OPT_BIT_IS_USE_ELLIPSE_COLLISION_NOMINAL_DISTANCE) != 0;
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_FLASH_CLUSTER_SETTINGS) != 0) attributes.add("flashClusterSettings");
      return "Cannot build FlashCalcConfig, some of required attributes are not set " + attributes;
    }
  }
}
