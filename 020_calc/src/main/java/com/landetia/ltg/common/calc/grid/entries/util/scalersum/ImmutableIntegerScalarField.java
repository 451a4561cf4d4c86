package com.landetia.ltg.common.calc.grid.entries.util.scalersum;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Immutable implementation of {@link IntegerScalarField}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableIntegerScalarField.builder()}.
 */
@ParametersAreNonnullByDefault
@Immutable
public final class ImmutableIntegerScalarField<T>
    implements IntegerScalarField<T> {
  private final String name;
  private final Function<T, Integer> scalerValueFunction;
  private final Predicate<T> acceptPredicate;

  /**
   * Only build() and the with-methods call this constructor, and each rejects null first, so all
   * three fields are never null.
   */
  private ImmutableIntegerScalarField(
      String name,
      Function<T, Integer> scalerValueFunction,
      Predicate<T> acceptPredicate) {
    this.name = name;
    this.scalerValueFunction = scalerValueFunction;
    this.acceptPredicate = acceptPredicate;
  }

  /**
   * Field name
   * @return The value of the {@code name} attribute
   */
  @Override
  public String getName() {
    return name;
  }

  /**
   * The value function
   * @return The value of the {@code scalerValueFunction} attribute
   */
  @Override
  public Function<T, Integer> getScalerValueFunction() {
    return scalerValueFunction;
  }

  /**
   * Function that filters values
   * @return The value of the {@code acceptPredicate} attribute
   */
  @Override
  public Predicate<T> acceptPredicate() {
    return acceptPredicate;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link IntegerScalarField#getName() name} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for name
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableIntegerScalarField<T> withName(String value) {
    // A null value fails equals here, then requireNonNull throws NullPointerException naming
    // "name". An equal name returns this and makes no copy.
    if (this.name.equals(value)) return this;
    String newValue = Objects.requireNonNull(value, "name");
    return new ImmutableIntegerScalarField<>(newValue, this.scalerValueFunction, this.acceptPredicate);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link IntegerScalarField#getScalerValueFunction() scalerValueFunction} attribute.
   * A value strict equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for scalerValueFunction
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableIntegerScalarField<T> withScalerValueFunction(Function<T, Integer> value) {
    // Compares by identity, so an equal but distinct function still makes a new copy. A null value
    // fails this check and is rejected on the next line.
    if (this.scalerValueFunction == value) return this;
    Function<T, Integer> newValue = Objects.requireNonNull(value, "scalerValueFunction");
    return new ImmutableIntegerScalarField<>(this.name, newValue, this.acceptPredicate);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link IntegerScalarField#acceptPredicate() acceptPredicate} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for acceptPredicate
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableIntegerScalarField<T> withAcceptPredicate(Predicate<T> value) {
    // Uses the same identity rule as withScalerValueFunction. A null value is rejected on the next
    // line.
    if (this.acceptPredicate == value) return this;
    Predicate<T> newValue = Objects.requireNonNull(value, "acceptPredicate");
    return new ImmutableIntegerScalarField<>(this.name, this.scalerValueFunction, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableIntegerScalarField} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    // The cast is unchecked because T is erased. Instances built for different T compare only by
    // their attribute values.
    return another instanceof ImmutableIntegerScalarField
        && equalTo((ImmutableIntegerScalarField<T>) another);
  }

  private boolean equalTo(ImmutableIntegerScalarField<T> another) {
    // Functions and predicates compare with their own equals. For lambdas that is identity, so two
    // separately written lambdas never match.
    return name.equals(another.name)
        && scalerValueFunction.equals(another.scalerValueFunction)
        && acceptPredicate.equals(another.acceptPredicate);
  }

  /**
   * Computes a hash code from attributes: {@code name}, {@code scalerValueFunction}, {@code acceptPredicate}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Each step computes h = h * 33 + hash and wraps on int overflow. With three zero hashes, h
    // goes 5381, 177573, 5859909, 193376997.
    int h = 5381;
    h += (h << 5) + name.hashCode();
    h += (h << 5) + scalerValueFunction.hashCode();
    h += (h << 5) + acceptPredicate.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code IntegerScalarField} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "IntegerScalarField"
        + "{name=" + name
        + ", scalerValueFunction=" + scalerValueFunction
        + ", acceptPredicate=" + acceptPredicate
        + "}";
  }

  /**
   * Creates an immutable copy of a {@link IntegerScalarField} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param <T> generic parameter T
   * @param instance The instance to copy
   * @return A copied immutable IntegerScalarField instance
   */
  public static <T> ImmutableIntegerScalarField<T> copyOf(IntegerScalarField<T> instance) {
    // Any ImmutableIntegerScalarField is returned as is. Other implementations are rebuilt through
    // their accessors. A null instance fails this check and is then rejected by Builder.from.
    if (instance instanceof ImmutableIntegerScalarField<?>) {
      return (ImmutableIntegerScalarField<T>) instance;
    }
    return ImmutableIntegerScalarField.<T>builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableIntegerScalarField ImmutableIntegerScalarField}.
   * @param <T> generic parameter T
   * @return A new ImmutableIntegerScalarField builder
   */
  public static <T> ImmutableIntegerScalarField.Builder<T> builder() {
    return new ImmutableIntegerScalarField.Builder<>();
  }

  /**
   * Builds instances of type {@link ImmutableIntegerScalarField ImmutableIntegerScalarField}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static final class Builder<T> {
    private static final long INIT_BIT_NAME = 0x1L;
    private static final long INIT_BIT_SCALER_VALUE_FUNCTION = 0x2L;
    private static final long INIT_BIT_ACCEPT_PREDICATE = 0x4L;
    /**
     * All three bits start set and each setter clears its own bit. initBits reaches 0 only after
     * every attribute has been set at least once. Setting an attribute again replaces its value
     * and leaves its bit clear.
     */
    private long initBits = 0x7L;

    private @Nullable String name;
    private @Nullable Function<T, Integer> scalerValueFunction;
    private @Nullable Predicate<T> acceptPredicate;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code IntegerScalarField} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder<T> from(IntegerScalarField<T> instance) {
      // Runs the setters in order, so a null accessor result throws and leaves the builder partly
      // filled.
      Objects.requireNonNull(instance, "instance");
      name(instance.getName());
      scalerValueFunction(instance.getScalerValueFunction());
      acceptPredicate(instance.acceptPredicate());
      return this;
    }

    /**
     * Initializes the value for the {@link IntegerScalarField#getName() name} attribute.
     * @param name The value for name 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder<T> name(String name) {
      this.name = Objects.requireNonNull(name, "name");
      initBits &= ~INIT_BIT_NAME;
      return this;
    }

    /**
     * Initializes the value for the {@link IntegerScalarField#getScalerValueFunction() scalerValueFunction} attribute.
     * @param scalerValueFunction The value for scalerValueFunction 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder<T> scalerValueFunction(Function<T, Integer> scalerValueFunction) {
      this.scalerValueFunction = Objects.requireNonNull(scalerValueFunction, "scalerValueFunction");
      initBits &= ~INIT_BIT_SCALER_VALUE_FUNCTION;
      return this;
    }

    /**
     * Initializes the value for the {@link IntegerScalarField#acceptPredicate() acceptPredicate} attribute.
     * @param acceptPredicate The value for acceptPredicate 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder<T> acceptPredicate(Predicate<T> acceptPredicate) {
      this.acceptPredicate = Objects.requireNonNull(acceptPredicate, "acceptPredicate");
      initBits &= ~INIT_BIT_ACCEPT_PREDICATE;
      return this;
    }

    /**
     * Builds a new {@link ImmutableIntegerScalarField ImmutableIntegerScalarField}.
     * @return An immutable instance of IntegerScalarField
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableIntegerScalarField<T> build() {
      // If only name was set, initBits is 0x6, and the message lists scalerValueFunction and
      // acceptPredicate.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableIntegerScalarField<>(name, scalerValueFunction, acceptPredicate);
    }

    private String formatRequiredAttributesMessage() {
      // Missing attributes are listed in declaration order.
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_NAME) != 0) attributes.add("name");
      if ((initBits & INIT_BIT_SCALER_VALUE_FUNCTION) != 0) attributes.add("scalerValueFunction");
      if ((initBits & INIT_BIT_ACCEPT_PREDICATE) != 0) attributes.add("acceptPredicate");
      return "Cannot build IntegerScalarField, some of required attributes are not set " + attributes;
    }
  }
}
