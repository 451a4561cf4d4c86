package com.landetia.ltg.common.calc.grid.dimensions;

import com.landetia.ltg.common.calc.geometry.grid.UniformSampledInterval;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Immutable implementation of {@link GridDimensionMultiple}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableGridDimensionMultiple.builder()}.
 */
@ParametersAreNonnullByDefault
@Immutable
public final class ImmutableGridDimensionMultiple<T> implements GridDimensionMultiple<T> {
  /**
   * No field is ever null. The private constructor is reached only from build(), which needs every
   * attribute set, and from the with-methods, which reject null.
   */
  private final Function<T, Double> lowerValueFunction;
  private final Function<T, Double> upperValueFunction;
  private final String name;
  private final UniformSampledInterval uniformInterval;

  private ImmutableGridDimensionMultiple(
      Function<T, Double> lowerValueFunction,
      Function<T, Double> upperValueFunction,
      String name,
      UniformSampledInterval uniformInterval) {
    this.lowerValueFunction = lowerValueFunction;
    this.upperValueFunction = upperValueFunction;
    this.name = name;
    this.uniformInterval = uniformInterval;
  }

  /**
   * @return The value of the {@code lowerValueFunction} attribute
   */
  @Override
  public Function<T, Double> getLowerValueFunction() {
    return lowerValueFunction;
  }

  /**
   * @return The value of the {@code upperValueFunction} attribute
   */
  @Override
  public Function<T, Double> getUpperValueFunction() {
    return upperValueFunction;
  }

  /**
   * @return The value of the {@code name} attribute
   */
  @Override
  public String getName() {
    return name;
  }

  /**
   * @return The value of the {@code uniformInterval} attribute
   */
  @Override
  public UniformSampledInterval getUniformInterval() {
    return uniformInterval;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link GridDimensionMultiple#getLowerValueFunction() lowerValueFunction} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for lowerValueFunction
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableGridDimensionMultiple<T> withLowerValueFunction(Function<T, Double> value) {
    // Functions are compared by reference here. Passing the current function returns this, and
    // null reaches requireNonNull and throws.
    if (this.lowerValueFunction == value) return this;
    Function<T, Double> newValue = Objects.requireNonNull(value, "lowerValueFunction");
    return new ImmutableGridDimensionMultiple<>(newValue, this.upperValueFunction, this.name, this.uniformInterval);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link GridDimensionMultiple#getUpperValueFunction() upperValueFunction} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for upperValueFunction
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableGridDimensionMultiple<T> withUpperValueFunction(Function<T, Double> value) {
    if (this.upperValueFunction == value) return this;
    Function<T, Double> newValue = Objects.requireNonNull(value, "upperValueFunction");
    return new ImmutableGridDimensionMultiple<>(this.lowerValueFunction, newValue, this.name, this.uniformInterval);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link GridDimensionMultiple#getName() name} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for name
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableGridDimensionMultiple<T> withName(String value) {
    // Unlike the other with-methods, this one compares by equals, so an equal but distinct name
    // also returns this. Null is unequal and is then rejected.
    if (this.name.equals(value)) return this;
    String newValue = Objects.requireNonNull(value, "name");
    return new ImmutableGridDimensionMultiple<>(this.lowerValueFunction, this.upperValueFunction, newValue, this.uniformInterval);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link GridDimensionMultiple#getUniformInterval() uniformInterval} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for uniformInterval
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableGridDimensionMultiple<T> withUniformInterval(UniformSampledInterval value) {
    if (this.uniformInterval == value) return this;
    UniformSampledInterval newValue = Objects.requireNonNull(value, "uniformInterval");
    return new ImmutableGridDimensionMultiple<>(this.lowerValueFunction, this.upperValueFunction, this.name, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableGridDimensionMultiple} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    // Only ImmutableGridDimensionMultiple instances can be equal. Another GridDimensionMultiple
    // implementation with the same attributes is not.
    return another instanceof ImmutableGridDimensionMultiple
        && equalTo((ImmutableGridDimensionMultiple) another);
  }

  /**
   * The raw cast drops the type argument, so T plays no part in equality.
   */
  @SuppressWarnings("unchecked")
  private boolean equalTo(ImmutableGridDimensionMultiple<T> another) {
    // Unless the function objects override equals, this check is identity. Two dimensions built
    // from separately created lambdas therefore compare unequal, even with the same name and
    // interval.
    return lowerValueFunction.equals(another.lowerValueFunction)
        && upperValueFunction.equals(another.upperValueFunction)
        && name.equals(another.name)
        && uniformInterval.equals(another.uniformInterval);
  }

  /**
   * Computes a hash code from attributes: {@code lowerValueFunction}, {@code upperValueFunction}, {@code name}, {@code uniformInterval}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Each step computes h = 33 * h + field hash, starting from 5381, and int overflow wraps
    // silently. It must cover the same four fields as equalTo.
    int h = 5381;
    h += (h << 5) + lowerValueFunction.hashCode();
    h += (h << 5) + upperValueFunction.hashCode();
    h += (h << 5) + name.hashCode();
    h += (h << 5) + uniformInterval.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code GridDimensionMultiple} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "GridDimensionMultiple{"
        + "lowerValueFunction=" + lowerValueFunction
        + ", upperValueFunction=" + upperValueFunction
        + ", name=" + name
        + ", uniformInterval=" + uniformInterval
        + "}";
  }

  /**
   * Creates an immutable copy of a {@link GridDimensionMultiple} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable GridDimensionMultiple instance
   */
  public static <T> ImmutableGridDimensionMultiple<T> copyOf(GridDimensionMultiple<T> instance) {
    // An instance that is already immutable is returned itself, not copied.
    if (instance instanceof ImmutableGridDimensionMultiple) {
      return (ImmutableGridDimensionMultiple<T>) instance;
    }
    // Other implementations are copied through their accessors. An accessor that returns null
    // throws NullPointerException naming the attribute.
    return ImmutableGridDimensionMultiple.<T>builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableGridDimensionMultiple ImmutableGridDimensionMultiple}.
   * <pre>
   * ImmutableGridDimensionMultiple.&lt;T&gt;builder()
   *    .lowerValueFunction(java.util.function.Function&lt;T, java.lang.Double&gt;) // required {@link GridDimensionMultiple#getLowerValueFunction() lowerValueFunction}
   *    .upperValueFunction(java.util.function.Function&lt;T, java.lang.Double&gt;) // required {@link GridDimensionMultiple#getUpperValueFunction() upperValueFunction}
   *    .name(String) // required {@link GridDimensionMultiple#getName() name}
   *    .uniformInterval(com.landetia.ltg.common.calc.geometry.grid.UniformSampledInterval) // required {@link GridDimensionMultiple#getUniformInterval() uniformInterval}
   *    .build();
   * </pre>
   * @return A new ImmutableGridDimensionMultiple builder
   */
  public static <T> ImmutableGridDimensionMultiple.Builder<T> builder() {
    return new ImmutableGridDimensionMultiple.Builder<>();
  }

  /**
   * Builds instances of type {@link ImmutableGridDimensionMultiple ImmutableGridDimensionMultiple}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static final class Builder<T> {
    /**
     * Each required attribute owns one bit. initBits starts with all four set (1 | 2 | 4 | 8 =
     * 0xf), each setter clears its bit, and build() needs zero. A new attribute needs a new bit
     * and a wider start mask.
     */
    private static final long INIT_BIT_LOWER_VALUE_FUNCTION = 0x1L;
    private static final long INIT_BIT_UPPER_VALUE_FUNCTION = 0x2L;
    private static final long INIT_BIT_NAME = 0x4L;
    private static final long INIT_BIT_UNIFORM_INTERVAL = 0x8L;
    private long initBits = 0xfL;

    private @Nullable Function<T, Double> lowerValueFunction;
    private @Nullable Function<T, Double> upperValueFunction;
    private @Nullable String name;
    private @Nullable UniformSampledInterval uniformInterval;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code GridDimensionMultiple} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder<T> from(GridDimensionMultiple<T> instance) {
      // Every attribute is overwritten, since none is optional here.
      Objects.requireNonNull(instance, "instance");
      lowerValueFunction(instance.getLowerValueFunction());
      upperValueFunction(instance.getUpperValueFunction());
      name(instance.getName());
      uniformInterval(instance.getUniformInterval());
      return this;
    }

    /**
     * Initializes the value for the {@link GridDimensionMultiple#getLowerValueFunction() lowerValueFunction} attribute.
     * @param lowerValueFunction The value for lowerValueFunction 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder<T> lowerValueFunction(Function<T, Double> lowerValueFunction) {
      this.lowerValueFunction = Objects.requireNonNull(lowerValueFunction, "lowerValueFunction");
      // Clearing a bit is idempotent, so a repeated setter keeps the last value.
      initBits &= ~INIT_BIT_LOWER_VALUE_FUNCTION;
      return this;
    }

    /**
     * Initializes the value for the {@link GridDimensionMultiple#getUpperValueFunction() upperValueFunction} attribute.
     * @param upperValueFunction The value for upperValueFunction 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder<T> upperValueFunction(Function<T, Double> upperValueFunction) {
      this.upperValueFunction = Objects.requireNonNull(upperValueFunction, "upperValueFunction");
      initBits &= ~INIT_BIT_UPPER_VALUE_FUNCTION;
      return this;
    }

    /**
     * Initializes the value for the {@link GridDimensionMultiple#getName() name} attribute.
     * @param name The value for name 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder<T> name(String name) {
      this.name = Objects.requireNonNull(name, "name");
      initBits &= ~INIT_BIT_NAME;
      return this;
    }

    /**
     * Initializes the value for the {@link GridDimensionMultiple#getUniformInterval() uniformInterval} attribute.
     * @param uniformInterval The value for uniformInterval 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder<T> uniformInterval(UniformSampledInterval uniformInterval) {
      this.uniformInterval = Objects.requireNonNull(uniformInterval, "uniformInterval");
      initBits &= ~INIT_BIT_UNIFORM_INTERVAL;
      return this;
    }

    /**
     * Builds a new {@link ImmutableGridDimensionMultiple ImmutableGridDimensionMultiple}.
     * @return An immutable instance of GridDimensionMultiple
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableGridDimensionMultiple<T> build() {
      // A bit that is still set means that attribute was never given.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      // This is reached only with all bits clear, so no argument here is null.
      return new ImmutableGridDimensionMultiple<>(
          lowerValueFunction,
          upperValueFunction,
          name,
          uniformInterval);
    }

    /**
     * Names follow bit order. With only name and uniformInterval set, initBits is 0x3 and the
     * message ends "[lowerValueFunction, upperValueFunction]".
     */
    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_LOWER_VALUE_FUNCTION) != 0) attributes.add("lowerValueFunction");
      if ((initBits & INIT_BIT_UPPER_VALUE_FUNCTION) != 0) attributes.add("upperValueFunction");
      if ((initBits & INIT_BIT_NAME) != 0) attributes.add("name");
      if ((initBits & INIT_BIT_UNIFORM_INTERVAL) != 0) attributes.add("uniformInterval");
      return "Cannot build GridDimensionMultiple, some of required attributes are not set " + attributes;
    }
  }
}
