package com.landetia.ltg.common.dto.sdq;

import java.util.ArrayList;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Immutable implementation of {@link Usage}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableUsage.builder()}.
 */
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@Immutable
public final class ImmutableUsage implements Usage {
  private final boolean isUnknown;
  private final boolean isAzimuthUsed;
  private final boolean isTimeUsed;
  private final boolean isSignalUsed;

  // Values set on the builder go into the shim first, so an unset attribute's default can read
  // other attributes through their accessors while this object is still being built.
  private ImmutableUsage(Builder builder) {
    if (builder.isUnknownIsSet()) {
      initShim.isUnknown(builder.isUnknown);
    }
    if (builder.isAzimuthUsedIsSet()) {
      initShim.isAzimuthUsed(builder.isAzimuthUsed);
    }
    if (builder.isTimeUsedIsSet()) {
      initShim.isTimeUsed(builder.isTimeUsed);
    }
    if (builder.isSignalUsedIsSet()) {
      initShim.isSignalUsed(builder.isSignalUsed);
    }
    // Reading each attribute through the shim fills in the Usage default for every attribute the
    // builder left unset. A default that calls another accessor gets that attribute's value
    // resolved on demand.
    this.isUnknown = initShim.isUnknown();
    this.isAzimuthUsed = initShim.isAzimuthUsed();
    this.isTimeUsed = initShim.isTimeUsed();
    this.isSignalUsed = initShim.isSignalUsed();
    // From here on, the accessors read the final fields. The shim, with its stage tracking,
    // becomes garbage.
    this.initShim = null;
  }

  // Used by the with* copies. All four values are already resolved, so no default is computed
  // here.
  private ImmutableUsage(
      boolean isUnknown,
      boolean isAzimuthUsed,
      boolean isTimeUsed,
      boolean isSignalUsed) {
    this.isUnknown = isUnknown;
    this.isAzimuthUsed = isAzimuthUsed;
    this.isTimeUsed = isTimeUsed;
    this.isSignalUsed = isSignalUsed;
    // The field initializer has already created a shim; it is dropped unused so the accessors go
    // straight to the fields.
    this.initShim = null;
  }

  private static final int STAGE_INITIALIZING = -1;
  private static final int STAGE_UNINITIALIZED = 0;
  private static final int STAGE_INITIALIZED = 1;
  // The field initializer runs before either constructor body, so the shim exists while the
  // builder constructor reads attributes. Transient, so it is never serialized.
  private transient volatile InitShim initShim = new InitShim();

  // Tracks each attribute through three stages: 0 means not yet known, -1 means its default is
  // being computed, 1 means resolved. Reaching a -1 attribute again means its default depends on
  // itself, directly or through other attributes.
  private final class InitShim {
    private boolean isUnknown;
    private int isUnknownBuildStage;

    boolean isUnknown() {
      // Re-entering an attribute whose default is still being computed would recurse without end,
      // so it fails instead.
      if (isUnknownBuildStage == STAGE_INITIALIZING)
        throw new IllegalStateException(formatInitCycleMessage());
      if (isUnknownBuildStage == STAGE_UNINITIALIZED) {
        isUnknownBuildStage = STAGE_INITIALIZING;
        this.isUnknown = ImmutableUsage.this.isUnknownInitialize();
        isUnknownBuildStage = STAGE_INITIALIZED;
      }
      return this.isUnknown;
    }

    /**
     * An explicit builder value marks the attribute resolved, so its Usage default is never
     * consulted.
     */
    void isUnknown(boolean isUnknown) {
      this.isUnknown = isUnknown;
      isUnknownBuildStage = STAGE_INITIALIZED;
    }

    private boolean isAzimuthUsed;
    private int isAzimuthUsedBuildStage;

    boolean isAzimuthUsed() {
      if (isAzimuthUsedBuildStage == STAGE_INITIALIZING)
        throw new IllegalStateException(formatInitCycleMessage());
      if (isAzimuthUsedBuildStage == STAGE_UNINITIALIZED) {
        isAzimuthUsedBuildStage = STAGE_INITIALIZING;
        this.isAzimuthUsed = ImmutableUsage.this.isAzimuthUsedInitialize();
        isAzimuthUsedBuildStage = STAGE_INITIALIZED;
      }
      return this.isAzimuthUsed;
    }

    void isAzimuthUsed(boolean isAzimuthUsed) {
      this.isAzimuthUsed = isAzimuthUsed;
      isAzimuthUsedBuildStage = STAGE_INITIALIZED;
    }

    private boolean isTimeUsed;
    private int isTimeUsedBuildStage;

    boolean isTimeUsed() {
      if (isTimeUsedBuildStage == STAGE_INITIALIZING)
        throw new IllegalStateException(formatInitCycleMessage());
      if (isTimeUsedBuildStage == STAGE_UNINITIALIZED) {
        isTimeUsedBuildStage = STAGE_INITIALIZING;
        this.isTimeUsed = ImmutableUsage.this.isTimeUsedInitialize();
        isTimeUsedBuildStage = STAGE_INITIALIZED;
      }
      return this.isTimeUsed;
    }

    void isTimeUsed(boolean isTimeUsed) {
      this.isTimeUsed = isTimeUsed;
      isTimeUsedBuildStage = STAGE_INITIALIZED;
    }

    private boolean isSignalUsed;
    private int isSignalUsedBuildStage;

    boolean isSignalUsed() {
      if (isSignalUsedBuildStage == STAGE_INITIALIZING)
        throw new IllegalStateException(formatInitCycleMessage());
      if (isSignalUsedBuildStage == STAGE_UNINITIALIZED) {
        isSignalUsedBuildStage = STAGE_INITIALIZING;
        this.isSignalUsed = ImmutableUsage.this.isSignalUsedInitialize();
        isSignalUsedBuildStage = STAGE_INITIALIZED;
      }
      return this.isSignalUsed;
    }

    void isSignalUsed(boolean isSignalUsed) {
      this.isSignalUsed = isSignalUsed;
      isSignalUsedBuildStage = STAGE_INITIALIZED;
    }

    /**
     * Lists every attribute caught mid-computation. For example, if the isUnknown default reads
     * isTimeUsed and that reads isUnknown, the message ends with [isUnknown, isTimeUsed].
     */
    private String formatInitCycleMessage() {
      ArrayList<String> attributes = new ArrayList<>();
      if (isUnknownBuildStage == STAGE_INITIALIZING) attributes.add("isUnknown");
      if (isAzimuthUsedBuildStage == STAGE_INITIALIZING) attributes.add("isAzimuthUsed");
      if (isTimeUsedBuildStage == STAGE_INITIALIZING) attributes.add("isTimeUsed");
      if (isSignalUsedBuildStage == STAGE_INITIALIZING) attributes.add("isSignalUsed");
      return "Cannot build Usage, attribute initializers form cycle" + attributes;
    }
  }

  /**
   * @return The value of the {@code isUnknown} attribute
   */
  private boolean isUnknownInitialize() {
    // Calls the default method declared on Usage; this line only compiles if Usage declares one.
    return Usage.super.isUnknown();
  }

  /**
   * @return The value of the {@code isAzimuthUsed} attribute
   */
  private boolean isAzimuthUsedInitialize() {
    return Usage.super.isAzimuthUsed();
  }

  /**
   * @return The value of the {@code isTimeUsed} attribute
   */
  private boolean isTimeUsedInitialize() {
    return Usage.super.isTimeUsed();
  }

  /**
   * @return The value of the {@code isSignalUsed} attribute
   */
  private boolean isSignalUsedInitialize() {
    return Usage.super.isSignalUsed();
  }

  /**
   * @return The value of the {@code isUnknown} attribute
   */
  @Override
  public boolean isUnknown() {
    // The volatile field is read once, so the null check and the call use the same reference. A
    // non-null shim means construction is still running.
    InitShim shim = this.initShim;
    return shim != null
        ? shim.isUnknown()
        : this.isUnknown;
  }

  /**
   * @return The value of the {@code isAzimuthUsed} attribute
   */
  @Override
  public boolean isAzimuthUsed() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.isAzimuthUsed()
        : this.isAzimuthUsed;
  }

  /**
   * @return The value of the {@code isTimeUsed} attribute
   */
  @Override
  public boolean isTimeUsed() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.isTimeUsed()
        : this.isTimeUsed;
  }

  /**
   * @return The value of the {@code isSignalUsed} attribute
   */
  @Override
  public boolean isSignalUsed() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.isSignalUsed()
        : this.isSignalUsed;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Usage#isUnknown() isUnknown} attribute.
   * An equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for isUnknown
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableUsage withIsUnknown(boolean value) {
    // Asking for the current value returns this same instance, not an equal copy.
    if (this.isUnknown == value) return this;
    return new ImmutableUsage(value, this.isAzimuthUsed, this.isTimeUsed, this.isSignalUsed);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Usage#isAzimuthUsed() isAzimuthUsed} attribute.
   * An equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for isAzimuthUsed
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableUsage withIsAzimuthUsed(boolean value) {
    if (this.isAzimuthUsed == value) return this;
    return new ImmutableUsage(this.isUnknown, value, this.isTimeUsed, this.isSignalUsed);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Usage#isTimeUsed() isTimeUsed} attribute.
   * An equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for isTimeUsed
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableUsage withIsTimeUsed(boolean value) {
    if (this.isTimeUsed == value) return this;
    return new ImmutableUsage(this.isUnknown, this.isAzimuthUsed, value, this.isSignalUsed);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Usage#isSignalUsed() isSignalUsed} attribute.
   * An equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for isSignalUsed
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableUsage withIsSignalUsed(boolean value) {
    if (this.isSignalUsed == value) return this;
    return new ImmutableUsage(this.isUnknown, this.isAzimuthUsed, this.isTimeUsed, value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableUsage} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    // Only another ImmutableUsage can be equal; another Usage implementation with the same four
    // values is not.
    return another instanceof ImmutableUsage
        && equalTo((ImmutableUsage) another);
  }

  private boolean equalTo(ImmutableUsage another) {
    // Reads the fields directly, which is only valid once the constructor has copied the resolved
    // values in.
    return isUnknown == another.isUnknown
        && isAzimuthUsed == another.isAzimuthUsed
        && isTimeUsed == another.isTimeUsed
        && isSignalUsed == another.isSignalUsed;
  }

  /**
   * Computes a hash code from attributes: {@code isUnknown}, {@code isAzimuthUsed}, {@code isTimeUsed}, {@code isSignalUsed}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Computes h = h * 33 + x per attribute, starting from 5381. Boolean.hashCode gives 1231 for
    // true and 1237 for false, so a first value of false yields 5381 * 33 + 1237 = 178810.
    int h = 5381;
    h += (h << 5) + Boolean.hashCode(isUnknown);
    h += (h << 5) + Boolean.hashCode(isAzimuthUsed);
    h += (h << 5) + Boolean.hashCode(isTimeUsed);
    h += (h << 5) + Boolean.hashCode(isSignalUsed);
    return h;
  }

  /**
   * Prints the immutable value {@code Usage} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "Usage{"
        + "isUnknown=" + isUnknown
        + ", isAzimuthUsed=" + isAzimuthUsed
        + ", isTimeUsed=" + isTimeUsed
        + ", isSignalUsed=" + isSignalUsed
        + "}";
  }

  /**
   * Construct a new immutable {@code Usage} instance.
   * @param instance The instance to copy
   * @return A copied immutable Usage instance
   */
  public static ImmutableUsage copyOf(Usage instance) {
    // An ImmutableUsage is returned as is, not copied.
    if (instance instanceof ImmutableUsage) {
      return (ImmutableUsage) instance;
    }
    // The builder receives all four values from the source's accessors, so no default is computed
    // during this build.
    return ImmutableUsage.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableUsage ImmutableUsage}.
   * <pre>
   * ImmutableUsage.builder()
   *    .isUnknown(boolean) // optional {@link Usage#isUnknown() isUnknown}
   *    .isAzimuthUsed(boolean) // optional {@link Usage#isAzimuthUsed() isAzimuthUsed}
   *    .isTimeUsed(boolean) // optional {@link Usage#isTimeUsed() isTimeUsed}
   *    .isSignalUsed(boolean) // optional {@link Usage#isSignalUsed() isSignalUsed}
   *    .build();
   * </pre>
   * @return A new ImmutableUsage builder
   */
  public static ImmutableUsage.Builder builder() {
    return new ImmutableUsage.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableUsage ImmutableUsage}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static final class Builder {
    /**
     * One bit per attribute records whether its setter ran. This tells an explicit false apart
     * from a never-set attribute, which falls back to the Usage default.
     */
    private static final long OPT_BIT_IS_UNKNOWN = 0x1L;
    private static final long OPT_BIT_IS_AZIMUTH_USED = 0x2L;
    private static final long OPT_BIT_IS_TIME_USED = 0x4L;
    private static final long OPT_BIT_IS_SIGNAL_USED = 0x8L;
    private long optBits;

    private boolean isUnknown;
    private boolean isAzimuthUsed;
    private boolean isTimeUsed;
    private boolean isSignalUsed;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code Usage} instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(Usage instance) {
      // A null source fails immediately, before any attribute is copied.
      Objects.requireNonNull(instance, "instance");
      isUnknown(instance.isUnknown());
      isAzimuthUsed(instance.isAzimuthUsed());
      isTimeUsed(instance.isTimeUsed());
      isSignalUsed(instance.isSignalUsed());
      return this;
    }

    /**
     * Initializes the value for the {@link Usage#isUnknown() isUnknown} attribute.
     * @param isUnknown The value for isUnknown 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder isUnknown(boolean isUnknown) {
      this.isUnknown = isUnknown;
      optBits |= OPT_BIT_IS_UNKNOWN;
      return this;
    }

    /**
     * Initializes the value for the {@link Usage#isAzimuthUsed() isAzimuthUsed} attribute.
     * @param isAzimuthUsed The value for isAzimuthUsed 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder isAzimuthUsed(boolean isAzimuthUsed) {
      this.isAzimuthUsed = isAzimuthUsed;
      optBits |= OPT_BIT_IS_AZIMUTH_USED;
      return this;
    }

    /**
     * Initializes the value for the {@link Usage#isTimeUsed() isTimeUsed} attribute.
     * @param isTimeUsed The value for isTimeUsed 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder isTimeUsed(boolean isTimeUsed) {
      this.isTimeUsed = isTimeUsed;
      optBits |= OPT_BIT_IS_TIME_USED;
      return this;
    }

    /**
     * Initializes the value for the {@link Usage#isSignalUsed() isSignalUsed} attribute.
     * @param isSignalUsed The value for isSignalUsed 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder isSignalUsed(boolean isSignalUsed) {
      this.isSignalUsed = isSignalUsed;
      optBits |= OPT_BIT_IS_SIGNAL_USED;
      return this;
    }

    /**
     * Builds a new {@link ImmutableUsage ImmutableUsage}.
     * @return An immutable instance of Usage
     * @throws java.lang.IllegalStateException if the attribute initializers form a cycle
     */
    public ImmutableUsage build() {
      return new ImmutableUsage(this);
    }

    private boolean isUnknownIsSet() {
      return (optBits & OPT_BIT_IS_UNKNOWN) != 0;
    }

    private boolean isAzimuthUsedIsSet() {
      return (optBits & OPT_BIT_IS_AZIMUTH_USED) != 0;
    }

    private boolean isTimeUsedIsSet() {
      return (optBits & OPT_BIT_IS_TIME_USED) != 0;
    }

    private boolean isSignalUsedIsSet() {
      return (optBits & OPT_BIT_IS_SIGNAL_USED) != 0;
    }
  }
}
