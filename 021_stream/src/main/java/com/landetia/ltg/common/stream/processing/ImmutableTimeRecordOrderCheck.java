package com.landetia.ltg.common.stream.processing;

import com.landetia.ltg.common.dto.units.TimeRecord;

import java.util.ArrayList;
import java.util.Objects;
import java.util.function.Consumer;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Immutable implementation of {@link TimeRecordOrderCheck}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableTimeRecordOrderCheck.builder()}.
 * @see TimeRecordOrderCheck
 */
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@Immutable
public final class ImmutableTimeRecordOrderCheck<T extends TimeRecord>
    extends TimeRecordOrderCheck<T> {
  // Never null after construction. Like isStrict, it comes either from the builder or from the
  // TimeRecordOrderCheck defaults.
  private final Consumer<T> rejectConsumer;
  private final boolean isStrict;

  // Builder values are placed in the shim before any default runs, so a default that reads the
  // other attribute sees the caller's value.
  private ImmutableTimeRecordOrderCheck(Builder<T> builder) {
    if (builder.rejectConsumer != null) {
      initShim.rejectConsumer(builder.rejectConsumer);
    }
    if (builder.isStrictIsSet()) {
      initShim.isStrict(builder.isStrict);
    }
    // Unset attributes get their defaults here. A default that leads back to its own getter throws
    // IllegalStateException naming the attributes in progress.
    this.rejectConsumer = initShim.getRejectConsumer();
    this.isStrict = initShim.isStrict();
    // From here on the getters read the final fields. The volatile write publishes the switch.
    this.initShim = null;
  }

  // Used only by the with* methods, whose arguments are already checked, so no defaults run.
  private ImmutableTimeRecordOrderCheck(
      Consumer<T> rejectConsumer,
      boolean isStrict) {
    this.rejectConsumer = rejectConsumer;
    this.isStrict = isStrict;
    this.initShim = null;
  }

  private static final int STAGE_UNINITIALIZED = 0;
  private static final int STAGE_INITIALIZING = -1;
  private static final int STAGE_INITIALIZED = 1;
  // Non-null only while the builder constructor runs.
  private transient volatile InitShim initShim = new InitShim();

  private final class InitShim {
    private Consumer<T> rejectConsumer;
    private int rejectConsumerBuildStage = STAGE_UNINITIALIZED;

    void rejectConsumer(Consumer<T> rejectConsumer) {
      this.rejectConsumer = rejectConsumer;
      rejectConsumerBuildStage = STAGE_INITIALIZED;
    }

    Consumer<T> getRejectConsumer() {
      // INITIALIZING here means the rejectConsumer default reached this getter again before it
      // finished.
      if (rejectConsumerBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (rejectConsumerBuildStage == STAGE_UNINITIALIZED) {
        rejectConsumerBuildStage = STAGE_INITIALIZING;
        // super calls the abstract class's method, not this class's override, which would loop
        // back into the shim. A null default fails with NullPointerException.
        this.rejectConsumer = Objects.requireNonNull(ImmutableTimeRecordOrderCheck.super.getRejectConsumer(), "rejectConsumer");
        rejectConsumerBuildStage = STAGE_INITIALIZED;
      }
      return this.rejectConsumer;
    }

    private boolean isStrict;
    private int isStrictBuildStage = STAGE_UNINITIALIZED;

    void isStrict(boolean isStrict) {
      this.isStrict = isStrict;
      isStrictBuildStage = STAGE_INITIALIZED;
    }

    boolean isStrict() {
      if (isStrictBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (isStrictBuildStage == STAGE_UNINITIALIZED) {
        isStrictBuildStage = STAGE_INITIALIZING;
        // The result is a primitive, so unlike rejectConsumer it needs no null check.
        this.isStrict = ImmutableTimeRecordOrderCheck.super.isStrict();
        isStrictBuildStage = STAGE_INITIALIZED;
      }
      return this.isStrict;
    }

    private String formatInitCycleMessage() {
      var attributes = new ArrayList<String>();
      if (rejectConsumerBuildStage == STAGE_INITIALIZING) attributes.add("rejectConsumer");
      if (isStrictBuildStage == STAGE_INITIALIZING) attributes.add("isStrict");
      return "Cannot build TimeRecordOrderCheck, attribute initializers form cycle" + attributes;
    }
  }

  /**
   * The consumer of rejected messages.
   * @return The consumer used for rejected messages
   */
  @Override
  public Consumer<T> getRejectConsumer() {
    // Reads the volatile field once, so the check and the use agree.
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getRejectConsumer()
        : this.rejectConsumer;
  }

  /**
   * When true we reject any messages with time equal to the identifier time of
   * the most recently accepted message. When false we allow equality.
   * @return Set to true if messages with equal times are rejected
   */
  @Override
  public boolean isStrict() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.isStrict()
        : this.isStrict;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link TimeRecordOrderCheck#getRejectConsumer() rejectConsumer} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for rejectConsumer
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableTimeRecordOrderCheck<T> withRejectConsumer(Consumer<T> value) {
    // The reference compare runs before the null check. The current consumer returns this, and
    // null always throws.
    if (this.rejectConsumer == value) return this;
    Consumer<T> newValue = Objects.requireNonNull(value, "rejectConsumer");
    return new ImmutableTimeRecordOrderCheck<T>(newValue, this.isStrict);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link TimeRecordOrderCheck#isStrict() isStrict} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for isStrict
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableTimeRecordOrderCheck<T> withIsStrict(boolean value) {
    if (this.isStrict == value) return this;
    return new ImmutableTimeRecordOrderCheck<T>(this.rejectConsumer, value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableTimeRecordOrderCheck} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableTimeRecordOrderCheck<?>
        && equalTo((ImmutableTimeRecordOrderCheck<?>) another);
  }

  private boolean equalTo(ImmutableTimeRecordOrderCheck<?> another) {
    // Consumers are compared with equals. Lambdas and method references usually compare by
    // identity, so checks built from separately created lambdas are not equal.
    return rejectConsumer.equals(another.rejectConsumer)
        && isStrict == another.isStrict;
  }

  /**
   * Computes a hash code from attributes: {@code rejectConsumer}, {@code isStrict}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + rejectConsumer.hashCode();
    // Boolean.hashCode gives 1231 for true and 1237 for false. With h = 177573 + the consumer
    // hash, the result is h*33 plus that number.
    h += (h << 5) + Boolean.hashCode(isStrict);
    return h;
  }

  /**
   * Prints the immutable value {@code TimeRecordOrderCheck} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "TimeRecordOrderCheck{"
        + "rejectConsumer=" + rejectConsumer
        + ", isStrict=" + isStrict
        +  "}";
  }

  /**
   * Creates an immutable copy of a {@link TimeRecordOrderCheck} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable TimeRecordOrderCheck instance
   */
  public static <T extends TimeRecord> ImmutableTimeRecordOrderCheck<T> copyOf(TimeRecordOrderCheck<T> instance) {
    if (instance instanceof ImmutableTimeRecordOrderCheck<?>) {
      return (ImmutableTimeRecordOrderCheck<T>) instance;
    }
    return ImmutableTimeRecordOrderCheck.<T>builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableTimeRecordOrderCheck ImmutableTimeRecordOrderCheck}.
   * <pre>
   * ImmutableTimeRecordOrderCheck.&lt;T&gt;builder()
   *    .rejectConsumer(Consumer&amp;lt;T&amp;gt;) // optional {@link TimeRecordOrderCheck#getRejectConsumer() rejectConsumer}
   *    .isStrict(boolean) // optional {@link TimeRecordOrderCheck#isStrict() isStrict}
   *    .build();
   * </pre>
   * @return A new ImmutableTimeRecordOrderCheck builder
   */
  public static <T extends TimeRecord> ImmutableTimeRecordOrderCheck.Builder<T> builder() {
    return new ImmutableTimeRecordOrderCheck.Builder<T>();
  }

  /**
   * Builds instances of type {@link ImmutableTimeRecordOrderCheck ImmutableTimeRecordOrderCheck}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static final class Builder<T extends TimeRecord> {
    /**
     * isStrict is a primitive, so this bit records whether it was set. rejectConsumer uses null
     * instead.
     */
    private static final long OPT_BIT_IS_STRICT = 0x1L;
    private long optBits;

    private @Nullable Consumer<T> rejectConsumer;
    private boolean isStrict;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code TimeRecordOrderCheck} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder<T> from(TimeRecordOrderCheck<T> instance) {
      Objects.requireNonNull(instance, "instance");
      // Copying through the getters sets both attributes, so the new instance never uses defaults.
      rejectConsumer(instance.getRejectConsumer());
      isStrict(instance.isStrict());
      return this;
    }

    /**
     * Initializes the value for the {@link TimeRecordOrderCheck#getRejectConsumer() rejectConsumer} attribute.
     * @param rejectConsumer The value for rejectConsumer 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder<T> rejectConsumer(Consumer<T> rejectConsumer) {
      this.rejectConsumer = Objects.requireNonNull(rejectConsumer, "rejectConsumer");
      return this;
    }

    /**
     * Initializes the value for the {@link TimeRecordOrderCheck#isStrict() isStrict} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link TimeRecordOrderCheck#isStrict() isStrict}.</em>
     * @param isStrict The value for isStrict 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder<T> isStrict(boolean isStrict) {
      this.isStrict = isStrict;
      optBits |= OPT_BIT_IS_STRICT;
      return this;
    }

    /**
     * Builds a new {@link ImmutableTimeRecordOrderCheck ImmutableTimeRecordOrderCheck}.
     * @return An immutable instance of TimeRecordOrderCheck
     * @throws java.lang.IllegalStateException if attribute initializers form a cycle
     */
    public ImmutableTimeRecordOrderCheck<T> build() {
      return new ImmutableTimeRecordOrderCheck<T>(this);
    }

    private boolean isStrictIsSet() {
      return (optBits & OPT_BIT_IS_STRICT) != 0;
    }
  }
}
