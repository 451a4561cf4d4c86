package com.landetia.ltg.common.calc.linalg.solver;

import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Immutable holder of the L2 regularization value. When the builder leaves it unset, the
 * LeastSquaresSolver default is used.
 */
@ParametersAreNonnullByDefault
@Immutable
public final class ImmutableLeastSquaresSolver implements LeastSquaresSolver {
  private final double lambda;

  /**
   * The default is read only when lambda was not set explicitly on the builder.
   */
  private ImmutableLeastSquaresSolver(ImmutableLeastSquaresSolver.Builder builder) {
    this.lambda = builder.lambdaIsSet()
        ? builder.lambda
        : LeastSquaresSolver.super.getLambda();
  }

  private ImmutableLeastSquaresSolver(double lambda) {
    this.lambda = lambda;
  }

  /**
   * The L2 regression regularization parameter
   * @return The lambda value
   */
  @Override
  public double getLambda() {
    return lambda;
  }

  /**
   * Copy the current immutable object by setting a <i>new</i> value for the {@link LeastSquaresSolver#getLambda() lambda} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for lambda
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableLeastSquaresSolver withLambda(double value) {
    // The bit comparison treats NaN as equal to NaN and 0.0 as different from -0.0.
    if (Double.doubleToLongBits(this.lambda) == Double.doubleToLongBits(value)) return this;
    return new ImmutableLeastSquaresSolver(value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableLeastSquaresSolver} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableLeastSquaresSolver
        && equalTo((ImmutableLeastSquaresSolver) another);
  }

  private boolean equalTo(ImmutableLeastSquaresSolver another) {
    // Compared by raw bits, consistent with Double.hashCode below.
    return Double.doubleToLongBits(lambda) == Double.doubleToLongBits(another.lambda);
  }

  /**
   * Computes a hash code from attributes: {@code lambda}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Computes 33 * 5381 + Double.hashCode(lambda). For lambda 0.0 the result is 177573.
    int h = 5381;
    h += (h << 5) + Double.hashCode(lambda);
    return h;
  }

  /**
   * Prints the immutable value {@code LeastSquaresSolver} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "LeastSquaresSolver{"
        + "lambda=" + lambda
        + "}";
  }

  /**
   * Creates an immutable copy of a {@link LeastSquaresSolver} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable LeastSquaresSolver instance
   */
  public static ImmutableLeastSquaresSolver copyOf(LeastSquaresSolver instance) {
    // An instance of this class is returned as is, without copying.
    if (instance instanceof ImmutableLeastSquaresSolver) {
      return (ImmutableLeastSquaresSolver) instance;
    }
    return ImmutableLeastSquaresSolver.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableLeastSquaresSolver ImmutableLeastSquaresSolver}.
   * <pre>
   * ImmutableLeastSquaresSolver.builder()
   *    .lambda(double) // optional {@link LeastSquaresSolver#getLambda() lambda}
   *    .build();
   * </pre>
   * @return A new ImmutableLeastSquaresSolver builder
   */
  public static ImmutableLeastSquaresSolver.Builder builder() {
    return new ImmutableLeastSquaresSolver.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableLeastSquaresSolver ImmutableLeastSquaresSolver}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static final class Builder {
    /**
     * Tracks whether lambda was set, since 0.0 is itself a valid value.
     */
    private static final long OPT_BIT_LAMBDA = 0x1L;
    private long optBits;

    private double lambda;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code LeastSquaresSolver} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final ImmutableLeastSquaresSolver.Builder from(LeastSquaresSolver instance) {
      // Reads lambda through the source's getter, so a default value there becomes an explicit
      // value here.
      Objects.requireNonNull(instance, "instance");
      lambda(instance.getLambda());
      return this;
    }

    /**
     * Initializes the value for the {@link LeastSquaresSolver#getLambda() lambda} attribute.
     * @param lambda The value for lambda
     * @return {@code this} builder for use in a chained invocation
     */
    public final ImmutableLeastSquaresSolver.Builder lambda(double lambda) {
      this.lambda = lambda;
      optBits |= OPT_BIT_LAMBDA;
      return this;
    }

    /**
     * Builds a new {@link ImmutableLeastSquaresSolver ImmutableLeastSquaresSolver}.
     * @return An immutable instance of LeastSquaresSolver
     */
    public ImmutableLeastSquaresSolver build() {
      // Never fails. An unset lambda takes the interface default.
      return new ImmutableLeastSquaresSolver(this);
    }

    private boolean lambdaIsSet() {
      return (optBits & OPT_BIT_LAMBDA) != 0;
    }
  }
}
