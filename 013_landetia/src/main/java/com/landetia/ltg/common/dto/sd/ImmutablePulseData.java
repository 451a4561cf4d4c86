package com.landetia.ltg.common.dto.sd;

import com.landetia.ltg.common.dto.units.Angle;
import com.landetia.ltg.common.dto.units.DeltaNanos;
import com.landetia.ltg.common.dto.units.SensorSignalStrength;
import com.landetia.protobuf.ltg.sd.PolarityTypeOuterClass;
import com.landetia.protobuf.ltg.sd.TimeMeasuredAtOuterClass;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Immutable implementation of {@link PulseData}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutablePulseData.builder()}.
 */
@ParametersAreNonnullByDefault
@Immutable
public final class ImmutablePulseData implements PulseData {
  /**
   * This is the only nullable field. Null stands for an absent time offset and is exposed as
   * Optional.empty().
   */
  @Nullable private final DeltaNanos timeOffset;
  private final TimeMeasuredAtOuterClass.TimeMeasuredAt timeMeasurePoint;
  private final Angle azimuth;
  private final SensorSignalStrength bField;
  private final PolarityTypeOuterClass.PolarityType polarityType;

  /**
   * Used by build(). The two defaulted attributes come from the builder when set, otherwise from
   * the interface defaults computed through the shim. The shim is then dropped, so the getters
   * read the final fields.
   */
  private ImmutablePulseData(ImmutablePulseData.Builder builder) {
    this.timeOffset = builder.timeOffset;
    this.azimuth = builder.azimuth;
    this.bField = builder.bField;
    // Marking the value in the shim before any getter call keeps the interface default from ever
    // running for an attribute the builder supplied.
    if (builder.timeMeasurePoint != null) {
      initShim.timeMeasurePoint(builder.timeMeasurePoint);
    }
    if (builder.polarityType != null) {
      initShim.polarityType(builder.polarityType);
    }
    // Resolving through the shim lets a default method that reads the other defaulted attribute
    // get a computed value rather than a field that is still null.
    this.timeMeasurePoint = initShim.getTimeMeasurePoint();
    this.polarityType = initShim.getPolarityType();
    // From here on initShim is null and both defaulted getters return the fields directly.
    this.initShim = null;
  }

  /**
   * Used by the with-methods, which pass values that are already resolved. No defaults are applied
   * here, and the shim is dropped at once.
   */
  private ImmutablePulseData(
      @Nullable DeltaNanos timeOffset,
      TimeMeasuredAtOuterClass.TimeMeasuredAt timeMeasurePoint,
      Angle azimuth,
      SensorSignalStrength bField,
      PolarityTypeOuterClass.PolarityType polarityType) {
    this.timeOffset = timeOffset;
    this.timeMeasurePoint = timeMeasurePoint;
    this.azimuth = azimuth;
    this.bField = bField;
    this.polarityType = polarityType;
    this.initShim = null;
  }

  private static final int STAGE_INITIALIZING = -1;
  private static final int STAGE_UNINITIALIZED = 0;
  private static final int STAGE_INITIALIZED = 1;
  /**
   * Field initializers run before the constructor body, so the shim already exists when the
   * builder constructor resolves defaults.
   */
  private transient volatile InitShim initShim = new InitShim();

  /**
   * Moves each defaulted attribute through UNINITIALIZED, INITIALIZING and INITIALIZED. Each
   * default runs at most once per instance, and a default that depends on itself, directly or
   * through the other one, is reported instead of recursing without end.
   */
  private final class InitShim {
    private int timeMeasurePointBuildStage = STAGE_UNINITIALIZED;
    private TimeMeasuredAtOuterClass.TimeMeasuredAt timeMeasurePoint;

    TimeMeasuredAtOuterClass.TimeMeasuredAt getTimeMeasurePoint() {
      // Re-entry while this attribute's default is still being computed means the defaults form a
      // cycle.
      if (timeMeasurePointBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (timeMeasurePointBuildStage == STAGE_UNINITIALIZED) {
        timeMeasurePointBuildStage = STAGE_INITIALIZING;
        // A null default is rejected with a NullPointerException naming the attribute.
        this.timeMeasurePoint = Objects.requireNonNull(ImmutablePulseData.this.getTimeMeasurePointInitialize(), "timeMeasurePoint");
        timeMeasurePointBuildStage = STAGE_INITIALIZED;
      }
      return this.timeMeasurePoint;
    }

    /**
     * Called only for values supplied to the builder. Marking the stage INITIALIZED skips the
     * default entirely.
     */
    void timeMeasurePoint(TimeMeasuredAtOuterClass.TimeMeasuredAt timeMeasurePoint) {
      this.timeMeasurePoint = timeMeasurePoint;
      timeMeasurePointBuildStage = STAGE_INITIALIZED;
    }

    private int polarityTypeBuildStage = STAGE_UNINITIALIZED;
    private PolarityTypeOuterClass.PolarityType polarityType;

    PolarityTypeOuterClass.PolarityType getPolarityType() {
      if (polarityTypeBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (polarityTypeBuildStage == STAGE_UNINITIALIZED) {
        polarityTypeBuildStage = STAGE_INITIALIZING;
        this.polarityType = Objects.requireNonNull(ImmutablePulseData.this.getPolarityTypeInitialize(), "polarityType");
        polarityTypeBuildStage = STAGE_INITIALIZED;
      }
      return this.polarityType;
    }

    void polarityType(PolarityTypeOuterClass.PolarityType polarityType) {
      this.polarityType = polarityType;
      polarityTypeBuildStage = STAGE_INITIALIZED;
    }

    private String formatInitCycleMessage() {
      List<String> attributes = new ArrayList<>();
      if (timeMeasurePointBuildStage == STAGE_INITIALIZING) attributes.add("timeMeasurePoint");
      if (polarityTypeBuildStage == STAGE_INITIALIZING) attributes.add("polarityType");
      // There is no space before the list. With both attributes in progress the message ends "form
      // cycle[timeMeasurePoint, polarityType]".
      return "Cannot build PulseData, attribute initializers form cycle" + attributes;
    }
  }

  /**
   * PulseData.super reaches the interface default body, which this class overrides with the
   * shim-aware getter.
   */
  private TimeMeasuredAtOuterClass.TimeMeasuredAt getTimeMeasurePointInitialize() {
    return PulseData.super.getTimeMeasurePoint();
  }

  private PolarityTypeOuterClass.PolarityType getPolarityTypeInitialize() {
    return PulseData.super.getPolarityType();
  }

  /**
   * @return The value of the {@code timeOffset} attribute
   */
  @Override
  public Optional<DeltaNanos> getTimeOffset() {
    return Optional.ofNullable(timeOffset);
  }

  /**
   * @return The value of the {@code timeMeasurePoint} attribute
   */
  @Override
  public TimeMeasuredAtOuterClass.TimeMeasuredAt getTimeMeasurePoint() {
    // The shim is non-null only while the constructor runs. Reading it once into a local keeps the
    // null check and the call on the same reference.
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getTimeMeasurePoint()
        : this.timeMeasurePoint;
  }

  /**
   * @return The value of the {@code azimuth} attribute
   */
  @Override
  public Angle getAzimuth() {
    return azimuth;
  }

  /**
   * @return The value of the {@code bField} attribute
   */
  @Override
  public SensorSignalStrength getBField() {
    return bField;
  }

  /**
   * @return The value of the {@code polarityType} attribute
   */
  @Override
  public PolarityTypeOuterClass.PolarityType getPolarityType() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getPolarityType()
        : this.polarityType;
  }

  /**
   * Copy the current immutable object by setting a <i>present</i> value for the optional {@link PulseData#getTimeOffset() timeOffset} attribute.
   * A shallow reference equality check is used on unboxed value to prevent copying of the same value by returning {@code this}.
   * @param value The value for timeOffset
   * @return A modified copy of {@code this} object
   */
  public final ImmutablePulseData withTimeOffset(DeltaNanos value) {
    // The null check comes first, so null throws rather than clearing the offset. To clear it, use
    // the Optional overload with an empty Optional.
    DeltaNanos newValue = Objects.requireNonNull(value, "timeOffset");
    if (this.timeOffset == newValue) return this;
    return new ImmutablePulseData(newValue, this.timeMeasurePoint, this.azimuth, this.bField, this.polarityType);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link PulseData#getTimeOffset() timeOffset} attribute.
   * A shallow reference equality check is used on inner value to prevent copying of the same value by returning {@code this}.
   * @param optional A value for timeOffset
   * @return A modified copy of {@code this} object
   */
  public final ImmutablePulseData withTimeOffset(Optional<? extends DeltaNanos> optional) {
    // An empty Optional clears the offset. Returns this when the offset was already absent.
    @Nullable DeltaNanos value = optional.orElse(null);
    if (this.timeOffset == value) return this;
    return new ImmutablePulseData(value, this.timeMeasurePoint, this.azimuth, this.bField, this.polarityType);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link PulseData#getTimeMeasurePoint() timeMeasurePoint} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for timeMeasurePoint
   * @return A modified copy of the {@code this} object
   */
  public final ImmutablePulseData withTimeMeasurePoint(TimeMeasuredAtOuterClass.TimeMeasuredAt value) {
    // Protobuf enum values are singletons, so this identity test catches every equal value. Null
    // falls through to requireNonNull and throws.
    if (this.timeMeasurePoint == value) return this;
    TimeMeasuredAtOuterClass.TimeMeasuredAt newValue = Objects.requireNonNull(value, "timeMeasurePoint");
    return new ImmutablePulseData(this.timeOffset, newValue, this.azimuth, this.bField, this.polarityType);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link PulseData#getAzimuth() azimuth} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for azimuth
   * @return A modified copy of the {@code this} object
   */
  public final ImmutablePulseData withAzimuth(Angle value) {
    // Identity only, so an equal but distinct Angle still produces a new copy.
    if (this.azimuth == value) return this;
    Angle newValue = Objects.requireNonNull(value, "azimuth");
    return new ImmutablePulseData(this.timeOffset, this.timeMeasurePoint, newValue, this.bField, this.polarityType);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link PulseData#getBField() bField} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for bField
   * @return A modified copy of the {@code this} object
   */
  public final ImmutablePulseData withBField(SensorSignalStrength value) {
    if (this.bField == value) return this;
    SensorSignalStrength newValue = Objects.requireNonNull(value, "bField");
    return new ImmutablePulseData(this.timeOffset, this.timeMeasurePoint, this.azimuth, newValue, this.polarityType);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link PulseData#getPolarityType() polarityType} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for polarityType
   * @return A modified copy of the {@code this} object
   */
  public final ImmutablePulseData withPolarityType(PolarityTypeOuterClass.PolarityType value) {
    if (this.polarityType == value) return this;
    PolarityTypeOuterClass.PolarityType newValue = Objects.requireNonNull(value, "polarityType");
    return new ImmutablePulseData(this.timeOffset, this.timeMeasurePoint, this.azimuth, this.bField, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutablePulseData} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutablePulseData
        && equalTo((ImmutablePulseData) another);
  }

  private boolean equalTo(ImmutablePulseData another) {
    // Objects.equals makes two absent offsets equal, and an absent offset unequal to any present
    // one.
    return Objects.equals(timeOffset, another.timeOffset)
        && timeMeasurePoint.equals(another.timeMeasurePoint)
        && azimuth.equals(another.azimuth)
        && bField.equals(another.bField)
        && polarityType.equals(another.polarityType);
  }

  /**
   * Computes a hash code from attributes: {@code timeOffset}, {@code timeMeasurePoint}, {@code azimuth}, {@code bField}, {@code polarityType}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    // Objects.hashCode contributes 0 for an absent offset. The remaining steps follow h * 33 +
    // fieldHash from a start of 5381.
    h += (h << 5) + Objects.hashCode(timeOffset);
    h += (h << 5) + timeMeasurePoint.hashCode();
    h += (h << 5) + azimuth.hashCode();
    h += (h << 5) + bField.hashCode();
    h += (h << 5) + polarityType.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code PulseData} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder("PulseData{");
    if (timeOffset != null) {
      builder.append("timeOffset=").append(timeOffset);
    }
    // "PulseData{" is exactly 10 characters, so the separator is added only when timeOffset was
    // appended. An absent offset gives "PulseData{timeMeasurePoint=...".
    if (builder.length() > 10) builder.append(", ");
    builder.append("timeMeasurePoint=").append(timeMeasurePoint);
    builder.append(", ");
    builder.append("azimuth=").append(azimuth);
    builder.append(", ");
    builder.append("bField=").append(bField);
    builder.append(", ");
    builder.append("polarityType=").append(polarityType);
    return builder.append("}").toString();
  }

  /**
   * Creates an immutable copy of a {@link PulseData} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable PulseData instance
   */
  public static ImmutablePulseData copyOf(PulseData instance) {
    // Returns the argument itself, not a copy, when it is already immutable.
    if (instance instanceof ImmutablePulseData) {
      return (ImmutablePulseData) instance;
    }
    return ImmutablePulseData.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutablePulseData ImmutablePulseData}.
   * <pre>
   * ImmutablePulseData.builder()
   *    .timeOffset(com.landetia.ltg.common.dto.units.DeltaNanos) // optional {@link PulseData#getTimeOffset() timeOffset}
   *    .timeMeasurePoint(com.landetia.protobuf.ltg.sd.TimeMeasuredAtOuterClass.TimeMeasuredAt) // optional {@link PulseData#getTimeMeasurePoint() timeMeasurePoint}
   *    .azimuth(com.landetia.ltg.common.dto.units.Angle) // required {@link PulseData#getAzimuth() azimuth}
   *    .bField(com.landetia.ltg.common.dto.units.SensorSignalStrength) // required {@link PulseData#getBField() bField}
   *    .polarityType(com.landetia.protobuf.ltg.sd.PolarityTypeOuterClass.PolarityType) // optional {@link PulseData#getPolarityType() polarityType}
   *    .build();
   * </pre>
   * @return A new ImmutablePulseData builder
   */
  public static ImmutablePulseData.Builder builder() {
    return new ImmutablePulseData.Builder();
  }

  /**
   * Builds instances of type {@link ImmutablePulseData ImmutablePulseData}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static final class Builder {
    /**
     * Only azimuth and bField are required, so initBits starts at 0x3. The optional and defaulted
     * attributes have no bit.
     */
    private static final long INIT_BIT_AZIMUTH = 0x1L;
    private static final long INIT_BIT_B_FIELD = 0x2L;
    private long initBits = 0x3L;

    private @Nullable DeltaNanos timeOffset;
    private @Nullable TimeMeasuredAtOuterClass.TimeMeasuredAt timeMeasurePoint;
    private @Nullable Angle azimuth;
    private @Nullable SensorSignalStrength bField;
    private @Nullable PolarityTypeOuterClass.PolarityType polarityType;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code PulseData} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(PulseData instance) {
      Objects.requireNonNull(instance, "instance");
      // An absent offset on the source leaves any offset already in this builder. The two
      // defaulted attributes are copied unconditionally, so a source's default becomes an explicit
      // builder value.
      Optional<DeltaNanos> timeOffsetOptional = instance.getTimeOffset();
      if (timeOffsetOptional.isPresent()) {
        timeOffset(timeOffsetOptional);
      }
      timeMeasurePoint(instance.getTimeMeasurePoint());
      azimuth(instance.getAzimuth());
      bField(instance.getBField());
      polarityType(instance.getPolarityType());
      return this;
    }

    /**
     * Initializes the optional value {@link PulseData#getTimeOffset() timeOffset} to timeOffset.
     * @param timeOffset The value for timeOffset
     * @return {@code this} builder for chained invocation
     */
    public final Builder timeOffset(DeltaNanos timeOffset) {
      this.timeOffset = Objects.requireNonNull(timeOffset, "timeOffset");
      return this;
    }

    /**
     * Initializes the optional value {@link PulseData#getTimeOffset() timeOffset} to timeOffset.
     * @param timeOffset The value for timeOffset
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder timeOffset(Optional<? extends DeltaNanos> timeOffset) {
      // An empty Optional clears an offset set earlier.
      this.timeOffset = timeOffset.orElse(null);
      return this;
    }

    /**
     * Initializes the value for the {@link PulseData#getTimeMeasurePoint() timeMeasurePoint} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link PulseData#getTimeMeasurePoint() timeMeasurePoint}.</em>
     * @param timeMeasurePoint The value for timeMeasurePoint 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder timeMeasurePoint(TimeMeasuredAtOuterClass.TimeMeasuredAt timeMeasurePoint) {
      this.timeMeasurePoint = Objects.requireNonNull(timeMeasurePoint, "timeMeasurePoint");
      return this;
    }

    /**
     * Initializes the value for the {@link PulseData#getAzimuth() azimuth} attribute.
     * @param azimuth The value for azimuth 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder azimuth(Angle azimuth) {
      this.azimuth = Objects.requireNonNull(azimuth, "azimuth");
      initBits &= ~INIT_BIT_AZIMUTH;
      return this;
    }

    /**
     * Initializes the value for the {@link PulseData#getBField() bField} attribute.
     * @param bField The value for bField 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder bField(SensorSignalStrength bField) {
      this.bField = Objects.requireNonNull(bField, "bField");
      initBits &= ~INIT_BIT_B_FIELD;
      return this;
    }

    /**
     * Initializes the value for the {@link PulseData#getPolarityType() polarityType} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link PulseData#getPolarityType() polarityType}.</em>
     * @param polarityType The value for polarityType 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder polarityType(PolarityTypeOuterClass.PolarityType polarityType) {
      this.polarityType = Objects.requireNonNull(polarityType, "polarityType");
      return this;
    }

    /**
     * Builds a new {@link ImmutablePulseData ImmutablePulseData}.
     * @return An immutable instance of PulseData
     * @throws IllegalStateException if any required attributes are missing
     */
    public ImmutablePulseData build() {
      // Only a missing azimuth or bField fails here. Unset optional and defaulted attributes never
      // do.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      // Defaults for unset attributes are resolved in the constructor, not here.
      return new ImmutablePulseData(this);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_AZIMUTH) != 0) attributes.add("azimuth");
      if ((initBits & INIT_BIT_B_FIELD) != 0) attributes.add("bField");
      return "Cannot build PulseData, some of required attributes are not set " + attributes;
    }
  }
}
