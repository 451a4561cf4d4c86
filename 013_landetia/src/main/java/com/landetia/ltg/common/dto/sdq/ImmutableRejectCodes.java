package com.landetia.ltg.common.dto.sdq;

import java.util.ArrayList;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Immutable implementation of {@link RejectCodes}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableRejectCodes.builder()}.
 */
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@Immutable
public final class ImmutableRejectCodes implements RejectCodes {
  private final boolean isNeverUse;
  private final boolean isTooClose;
  private final boolean isTooFar;
  private final boolean isRecycled;
  private final boolean isIgnored;

  // Build stages for InitShim; only the shim's per-attribute stage fields hold them.
  private static final int STAGE_INITIALIZING = -1;
  private static final int STAGE_UNINITIALIZED = 0;
  private static final int STAGE_INITIALIZED = 1;
  // Non-null only during the builder constructor; both constructors end by setting it to null.
  private transient volatile InitShim initShim = new InitShim();

  // Explicitly set values go into the shim before any attribute is read, so a default that
  // consults another attribute sees the caller's value rather than that attribute's default.
  private ImmutableRejectCodes(Builder builder) {
    if (builder.isNeverUseIsSet()) {
      initShim.isNeverUse(builder.isNeverUse);
    }
    if (builder.isTooCloseIsSet()) {
      initShim.isTooClose(builder.isTooClose);
    }
    if (builder.isTooFarIsSet()) {
      initShim.isTooFar(builder.isTooFar);
    }
    if (builder.isRecycledIsSet()) {
      initShim.isRecycled(builder.isRecycled);
    }
    if (builder.isIgnoredIsSet()) {
      initShim.isIgnored(builder.isIgnored);
    }
    // Reading through the shim resolves each unset attribute from its interface default. A default
    // may call another accessor on this object, and that call also goes through the shim, so the
    // order of these five reads does not matter.
    this.isNeverUse = initShim.isNeverUse();
    this.isTooClose = initShim.isTooClose();
    this.isTooFar = initShim.isTooFar();
    this.isRecycled = initShim.isRecycled();
    this.isIgnored = initShim.isIgnored();
    // Clearing the shim switches every accessor to the final fields; any call made before this
    // point, including from a default method, is answered by the shim.
    this.initShim = null;
  }

  // Used by the with-methods, where all five values are already known, so no defaults are
  // consulted and no shim work is needed.
  private ImmutableRejectCodes(
      boolean isNeverUse,
      boolean isTooClose,
      boolean isTooFar,
      boolean isRecycled,
      boolean isIgnored) {
    this.isNeverUse = isNeverUse;
    this.isTooClose = isTooClose;
    this.isTooFar = isTooFar;
    this.isRecycled = isRecycled;
    this.isIgnored = isIgnored;
    this.initShim = null;
  }

  // Per-attribute state machine used only while the builder constructor runs. Each attribute moves
  // from uninitialized to initializing to initialized, or straight to initialized when the builder
  // supplied it.
  private final class InitShim {
    private int isNeverUseBuildStage = STAGE_UNINITIALIZED;
    private boolean isNeverUse;

    boolean isNeverUse() {
      // Re-entering an attribute whose default is still being computed means the defaults depend
      // on each other in a loop, so this fails instead of recursing without end.
      if (isNeverUseBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (isNeverUseBuildStage == STAGE_UNINITIALIZED) {
        // Marked as initializing before the default is called, so a nested read of the same
        // attribute is detected above.
        isNeverUseBuildStage = STAGE_INITIALIZING;
        this.isNeverUse = ImmutableRejectCodes.this.isNeverUseInitialize();
        isNeverUseBuildStage = STAGE_INITIALIZED;
      }
      return this.isNeverUse;
    }

    void isNeverUse(boolean isNeverUse) {
      this.isNeverUse = isNeverUse;
      isNeverUseBuildStage = STAGE_INITIALIZED;
    }

    private int isTooCloseBuildStage = STAGE_UNINITIALIZED;
    private boolean isTooClose;

    boolean isTooClose() {
      if (isTooCloseBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (isTooCloseBuildStage == STAGE_UNINITIALIZED) {
        isTooCloseBuildStage = STAGE_INITIALIZING;
        this.isTooClose = ImmutableRejectCodes.this.isTooCloseInitialize();
        isTooCloseBuildStage = STAGE_INITIALIZED;
      }
      return this.isTooClose;
    }

    void isTooClose(boolean isTooClose) {
      this.isTooClose = isTooClose;
      isTooCloseBuildStage = STAGE_INITIALIZED;
    }

    private int isTooFarBuildStage = STAGE_UNINITIALIZED;
    private boolean isTooFar;

    boolean isTooFar() {
      if (isTooFarBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (isTooFarBuildStage == STAGE_UNINITIALIZED) {
        isTooFarBuildStage = STAGE_INITIALIZING;
        this.isTooFar = ImmutableRejectCodes.this.isTooFarInitialize();
        isTooFarBuildStage = STAGE_INITIALIZED;
      }
      return this.isTooFar;
    }

    void isTooFar(boolean isTooFar) {
      this.isTooFar = isTooFar;
      isTooFarBuildStage = STAGE_INITIALIZED;
    }

    private int isRecycledBuildStage = STAGE_UNINITIALIZED;
    private boolean isRecycled;

    boolean isRecycled() {
      if (isRecycledBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (isRecycledBuildStage == STAGE_UNINITIALIZED) {
        isRecycledBuildStage = STAGE_INITIALIZING;
        this.isRecycled = ImmutableRejectCodes.this.isRecycledInitialize();
        isRecycledBuildStage = STAGE_INITIALIZED;
      }
      return this.isRecycled;
    }

    void isRecycled(boolean isRecycled) {
      this.isRecycled = isRecycled;
      isRecycledBuildStage = STAGE_INITIALIZED;
    }

    private int isIgnoredBuildStage = STAGE_UNINITIALIZED;
    private boolean isIgnored;

    boolean isIgnored() {
      if (isIgnoredBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (isIgnoredBuildStage == STAGE_UNINITIALIZED) {
        isIgnoredBuildStage = STAGE_INITIALIZING;
        this.isIgnored = ImmutableRejectCodes.this.isIgnoredInitialize();
        isIgnoredBuildStage = STAGE_INITIALIZED;
      }
      return this.isIgnored;
    }

    void isIgnored(boolean isIgnored) {
      this.isIgnored = isIgnored;
      isIgnoredBuildStage = STAGE_INITIALIZED;
    }

    /**
     * Lists every attribute caught mid-initialization when the loop is found, e.g. "[isTooClose,
     * isTooFar]" if the isTooClose default reads isTooFar and the isTooFar default reads
     * isTooClose back.
     */
    private String formatInitCycleMessage() {
      ArrayList<String> attributes = new ArrayList<>();
      if (isNeverUseBuildStage == STAGE_INITIALIZING) attributes.add("isNeverUse");
      if (isTooCloseBuildStage == STAGE_INITIALIZING) attributes.add("isTooClose");
      if (isTooFarBuildStage == STAGE_INITIALIZING) attributes.add("isTooFar");
      if (isRecycledBuildStage == STAGE_INITIALIZING) attributes.add("isRecycled");
      if (isIgnoredBuildStage == STAGE_INITIALIZING) attributes.add("isIgnored");
      return "Cannot build RejectCodes, attribute initializers form cycle" + attributes;
    }
  }

  // Each of these returns the interface's own default for the attribute and is reached only when
  // the builder left that attribute unset.
  private boolean isNeverUseInitialize() {
    return RejectCodes.super.isNeverUse();
  }

  private boolean isTooCloseInitialize() {
    return RejectCodes.super.isTooClose();
  }

  private boolean isTooFarInitialize() {
    return RejectCodes.super.isTooFar();
  }

  private boolean isRecycledInitialize() {
    return RejectCodes.super.isRecycled();
  }

  private boolean isIgnoredInitialize() {
    return RejectCodes.super.isIgnored();
  }

  /**
   * @return The value of the {@code isNeverUse} attribute
   */
  @Override
  public boolean isNeverUse() {
    // Local copy so the null check and the call use the same reference.
    InitShim shim = this.initShim;
    return shim != null
        ? shim.isNeverUse()
        : this.isNeverUse;
  }

  /**
   * @return The value of the {@code isTooClose} attribute
   */
  @Override
  public boolean isTooClose() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.isTooClose()
        : this.isTooClose;
  }

  /**
   * @return The value of the {@code isTooFar} attribute
   */
  @Override
  public boolean isTooFar() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.isTooFar()
        : this.isTooFar;
  }

  /**
   * @return The value of the {@code isRecycled} attribute
   */
  @Override
  public boolean isRecycled() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.isRecycled()
        : this.isRecycled;
  }

  /**
   * @return The value of the {@code isIgnored} attribute
   */
  @Override
  public boolean isIgnored() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.isIgnored()
        : this.isIgnored;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link RejectCodes#isNeverUse() isNeverUse} attribute.
   * A value strict bits equality used to compare attribute values.
   * @param value A new value for isNeverUse
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableRejectCodes withIsNeverUse(boolean value) {
    // Returns the same instance when the value is unchanged, so callers must not rely on
    // with-methods producing a distinct object.
    if (this.isNeverUse == value) return this;
    return new ImmutableRejectCodes(value, this.isTooClose, this.isTooFar, this.isRecycled, this.isIgnored);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link RejectCodes#isTooClose() isTooClose} attribute.
   * A value strict bits equality used to compare attribute values.
   * @param value A new value for isTooClose
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableRejectCodes withIsTooClose(boolean value) {
    if (this.isTooClose == value) return this;
    return new ImmutableRejectCodes(this.isNeverUse, value, this.isTooFar, this.isRecycled, this.isIgnored);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link RejectCodes#isTooFar() isTooFar} attribute.
   * A value strict bits equality used to compare attribute values.
   * @param value A new value for isTooFar
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableRejectCodes withIsTooFar(boolean value) {
    if (this.isTooFar == value) return this;
    return new ImmutableRejectCodes(this.isNeverUse, this.isTooClose, value, this.isRecycled, this.isIgnored);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link RejectCodes#isRecycled() isRecycled} attribute.
   * A value strict bits equality used to compare attribute values.
   * @param value A new value for isRecycled
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableRejectCodes withIsRecycled(boolean value) {
    if (this.isRecycled == value) return this;
    return new ImmutableRejectCodes(this.isNeverUse, this.isTooClose, this.isTooFar, value, this.isIgnored);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link RejectCodes#isIgnored() isIgnored} attribute.
   * A value strict bits equality used to compare attribute values.
   * @param value A new value for isIgnored
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableRejectCodes withIsIgnored(boolean value) {
    if (this.isIgnored == value) return this;
    return new ImmutableRejectCodes(this.isNeverUse, this.isTooClose, this.isTooFar, this.isRecycled, value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableRejectCodes} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    // Only instances of this class can compare equal; another RejectCodes implementation with the
    // same five values is not equal.
    return another instanceof ImmutableRejectCodes
        && equalTo((ImmutableRejectCodes) another);
  }

  private boolean equalTo(ImmutableRejectCodes another) {
    return isNeverUse == another.isNeverUse
        && isTooClose == another.isTooClose
        && isTooFar == another.isTooFar
        && isRecycled == another.isRecycled
        && isIgnored == another.isIgnored;
  }

  /**
   * Computes a hash code from attributes: {@code isNeverUse}, {@code isTooClose}, {@code isTooFar}, {@code isRecycled}, {@code isIgnored}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Each step computes h = h * 33 + value, with Boolean.hashCode giving 1231 for true and 1237
    // for false. With isNeverUse true, the first step gives 5381 * 33 + 1231 = 178804. Later steps
    // overflow int and wrap, which is harmless for a hash.
    int h = 5381;
    h += (h << 5) + Boolean.hashCode(isNeverUse);
    h += (h << 5) + Boolean.hashCode(isTooClose);
    h += (h << 5) + Boolean.hashCode(isTooFar);
    h += (h << 5) + Boolean.hashCode(isRecycled);
    h += (h << 5) + Boolean.hashCode(isIgnored);
    return h;
  }

  /**
   * Prints the immutable value {@code RejectCodes} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "RejectCodes{"
        + "isNeverUse=" + isNeverUse
        + ", isTooClose=" + isTooClose
        + ", isTooFar=" + isTooFar
        + ", isRecycled=" + isRecycled
        + ", isIgnored=" + isIgnored
        + "}";
  }

  /**
   * Creates an immutable copy of a {@link RejectCodes} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable RejectCodes instance
   */
  public static ImmutableRejectCodes copyOf(RejectCodes instance) {
    // An existing ImmutableRejectCodes is returned as is rather than copied; any other
    // implementation is read through its accessors.
    if (instance instanceof ImmutableRejectCodes) {
      return (ImmutableRejectCodes) instance;
    }
    return ImmutableRejectCodes.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableRejectCodes ImmutableRejectCodes}.
   * <pre>
   * ImmutableRejectCodes.builder()
   *    .isNeverUse(boolean) // optional {@link RejectCodes#isNeverUse() isNeverUse}
   *    .isTooClose(boolean) // optional {@link RejectCodes#isTooClose() isTooClose}
   *    .isTooFar(boolean) // optional {@link RejectCodes#isTooFar() isTooFar}
   *    .isRecycled(boolean) // optional {@link RejectCodes#isRecycled() isRecycled}
   *    .isIgnored(boolean) // optional {@link RejectCodes#isIgnored() isIgnored}
   *    .build();
   * </pre>
   * @return A new ImmutableRejectCodes builder
   */
  public static ImmutableRejectCodes.Builder builder() {
    return new ImmutableRejectCodes.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableRejectCodes ImmutableRejectCodes}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static final class Builder {
    /**
     * One bit per attribute records whether the caller set it. A bit left clear makes build() use
     * that attribute's interface default, so explicitly setting false differs from never setting
     * it.
     */
    private static final long OPT_BIT_IS_NEVER_USE = 0x1L;
    private static final long OPT_BIT_IS_TOO_CLOSE = 0x2L;
    private static final long OPT_BIT_IS_TOO_FAR = 0x4L;
    private static final long OPT_BIT_IS_RECYCLED = 0x8L;
    private static final long OPT_BIT_IS_IGNORED = 0x10L;
    /**
     * Bits are only ever OR-ed in, so once set an attribute stays set for the life of this
     * builder.
     */
    private long optBits;

    private boolean isNeverUse;
    private boolean isTooClose;
    private boolean isTooFar;
    private boolean isRecycled;
    private boolean isIgnored;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code RejectCodes} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(RejectCodes instance) {
      // A null instance fails here with the message "instance" before any attribute is copied.
      Objects.requireNonNull(instance, "instance");
      // All five attributes are copied and marked as set, so values read from the source replace
      // both earlier builder values and the defaults.
      isNeverUse(instance.isNeverUse());
      isTooClose(instance.isTooClose());
      isTooFar(instance.isTooFar());
      isRecycled(instance.isRecycled());
      isIgnored(instance.isIgnored());
      return this;
    }

    /**
     * Initializes the value for the {@link RejectCodes#isNeverUse() isNeverUse} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link RejectCodes#isNeverUse() isNeverUse}.</em>
     * @param isNeverUse The value for isNeverUse 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder isNeverUse(boolean isNeverUse) {
      this.isNeverUse = isNeverUse;
      // The value and its bit are recorded together; calling this again overwrites the value and
      // leaves the bit set.
      optBits |= OPT_BIT_IS_NEVER_USE;
      return this;
    }

    /**
     * Initializes the value for the {@link RejectCodes#isTooClose() isTooClose} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link RejectCodes#isTooClose() isTooClose}.</em>
     * @param isTooClose The value for isTooClose 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder isTooClose(boolean isTooClose) {
      this.isTooClose = isTooClose;
      optBits |= OPT_BIT_IS_TOO_CLOSE;
      return this;
    }

    /**
     * Initializes the value for the {@link RejectCodes#isTooFar() isTooFar} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link RejectCodes#isTooFar() isTooFar}.</em>
     * @param isTooFar The value for isTooFar 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder isTooFar(boolean isTooFar) {
      this.isTooFar = isTooFar;
      optBits |= OPT_BIT_IS_TOO_FAR;
      return this;
    }

    /**
     * Initializes the value for the {@link RejectCodes#isRecycled() isRecycled} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link RejectCodes#isRecycled() isRecycled}.</em>
     * @param isRecycled The value for isRecycled 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder isRecycled(boolean isRecycled) {
      this.isRecycled = isRecycled;
      optBits |= OPT_BIT_IS_RECYCLED;
      return this;
    }

    /**
     * Initializes the value for the {@link RejectCodes#isIgnored() isIgnored} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link RejectCodes#isIgnored() isIgnored}.</em>
     * @param isIgnored The value for isIgnored 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder isIgnored(boolean isIgnored) {
      this.isIgnored = isIgnored;
      optBits |= OPT_BIT_IS_IGNORED;
      return this;
    }

    /**
     * Builds a new {@link ImmutableRejectCodes ImmutableRejectCodes}.
     * @return An immutable instance of RejectCodes
     */
    public ImmutableRejectCodes build() {
      // Each call creates a new instance from the builder's current state, so one builder can
      // produce several instances.
      return new ImmutableRejectCodes(this);
    }

    private boolean isNeverUseIsSet() {
      return (optBits & OPT_BIT_IS_NEVER_USE) != 0;
    }

    private boolean isTooCloseIsSet() {
      return (optBits & OPT_BIT_IS_TOO_CLOSE) != 0;
    }

    private boolean isTooFarIsSet() {
      return (optBits & OPT_BIT_IS_TOO_FAR) != 0;
    }

    private boolean isRecycledIsSet() {
      return (optBits & OPT_BIT_IS_RECYCLED) != 0;
    }

    private boolean isIgnoredIsSet() {
      return (optBits & OPT_BIT_IS_IGNORED) != 0;
    }
  }
}
