package com.landetia.ltg.common.calc.linalg.model.realnd;

import com.landetia.ltg.common.calc.geometry.point.Point;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Immutable implementation of {@link RegressionModelND}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableRegressionModelND.builder()}.
 */
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@Immutable
public final class ImmutableRegressionModelND implements RegressionModelND {
  // Both fields are non-null in every instance: the builder and the with-methods reject null, and
  // every call to the private constructor passes through validate.
  private final BasisFunctionCollectionND basisFunctionCollection;
  private final Point coefficients;

  // Private so that instances come only from the builder or the with-methods, both of which run
  // validate on the result.
  private ImmutableRegressionModelND(
      BasisFunctionCollectionND basisFunctionCollection,
      Point coefficients) {
    this.basisFunctionCollection = basisFunctionCollection;
    this.coefficients = coefficients;
  }

  /**
   * The collection of basis functions that the regression model is based on.
   * @return The value of the {@code basisFunctionCollection} attribute
   */
  @Override
  public BasisFunctionCollectionND getBasisFunctionCollection() {
    return basisFunctionCollection;
  }

  /**
   * The coefficients for the regression model.
   * @return The value of the {@code coefficients} attribute
   */
  @Override
  public Point getCoefficients() {
    return coefficients;
  }

  /**
   * Copy of the current {@code ImmutableRegressionModelND} with {@link RegressionModel#getBasisFunctionCollection() basisFunctionCollection} set to a new value.
   * <p><em>If the provided value is the same as the current value, the same instance is returned</em>
   * <p>A shallow reference equality check is used to prevent copying of the
   * same value.
   * @param value A new value for basisFunctionCollection
   * @return A modified copy of {@code this} object
   */
  public final ImmutableRegressionModelND withBasisFunctionCollection(BasisFunctionCollectionND value) {
    // The identity test runs before the null check. The current value is never null, so a null
    // argument always reaches requireNonNull and throws NullPointerException. An equal but
    // distinct value still produces a new copy.
    if (this.basisFunctionCollection == value) return this;
    BasisFunctionCollectionND newValue = Objects.requireNonNull(value, "basisFunctionCollection");
    // The copy goes through the same checkConsistency step as a built instance, so replacing one
    // field alone cannot skip it.
    return validate(new ImmutableRegressionModelND(newValue, this.coefficients));
  }

  /**
   * Copy of the current {@code ImmutableRegressionModelND} with {@link RegressionModel#getCoefficients() coefficients} set to a new value.
   * <p><em>If the provided value is the same as the current value, the same instance is returned</em>
   * <p>A shallow reference equality check is used to prevent copying of the
   * same value.
   * @param value A new value for coefficients
   * @return A modified copy of {@code this} object
   */
  public final ImmutableRegressionModelND withCoefficients(Point value) {
    // Same rule as withBasisFunctionCollection: the identity test comes first, null throws, and an
    // equal but distinct value still copies.
    if (this.coefficients == value) return this;
    Point newValue = Objects.requireNonNull(value, "coefficients");
    return validate(new ImmutableRegressionModelND(this.basisFunctionCollection, newValue));
  }

  /**
   * This instance is equal to all instances of {@code RegressionModelND} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    // Only another ImmutableRegressionModelND can compare equal. Any other RegressionModelND
    // implementation gives false here.
    if (this == another) return true;
    return another instanceof ImmutableRegressionModelND
        && equalTo((ImmutableRegressionModelND) another);
  }

  private boolean equalTo(ImmutableRegressionModelND another) {
    return basisFunctionCollection.equals(another.basisFunctionCollection)
        && coefficients.equals(another.coefficients);
  }

  /**
   * Computes a hash code from attributes: {@code basisFunctionCollection}, {@code coefficients}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Each step computes h = 33 * h + field, starting from 5381. The first step gives 177573 +
    // hash(basis). Int overflow wraps silently. It uses the same two fields as equalTo, which
    // keeps hashCode consistent with equals.
    int h = 5381;
    h += (h << 5) + basisFunctionCollection.hashCode();
    h += (h << 5) + coefficients.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code RegressionModelND} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "RegressionModelND{"
        + "basisFunctionCollection=" + basisFunctionCollection
        + ", coefficients=" + coefficients
        + "}";
  }

  // Runs checkConsistency on the new instance and returns that same instance. Every public way of
  // creating an instance passes through here.
  private static ImmutableRegressionModelND validate(ImmutableRegressionModelND instance) {
    instance.checkConsistency();
    return instance;
  }

  /**
   * Creates an immutable copy of a {@link RegressionModelND} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable RegressionModelND instance
   */
  public static ImmutableRegressionModelND copyOf(RegressionModelND instance) {
    // An existing immutable instance is returned as is, without a copy. Any other implementation
    // is read through its accessors, and a null accessor result throws NullPointerException in the
    // builder.
    if (instance instanceof ImmutableRegressionModelND) {
      return (ImmutableRegressionModelND) instance;
    }
    return ImmutableRegressionModelND.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableRegressionModelND ImmutableRegressionModelND}.
   * <pre>
   * ImmutableRegressionModelND.builder()
   *    .basisFunctionCollection(com.landetia.ltg.common.calc.linalg.model.realnd.BasisFunctionCollectionND) // required {@link RegressionModel#getBasisFunctionCollection() basisFunctionCollection}
   *    .coefficients(com.landetia.ltg.common.calc.geometry.point.Point) // required {@link RegressionModel#getCoefficients() coefficients}
   *    .build();
   * </pre>
   * @return A new ImmutableRegressionModelND builder
   */
  public static ImmutableRegressionModelND.Builder builder() {
    return new ImmutableRegressionModelND.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableRegressionModelND ImmutableRegressionModelND}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static final class Builder {
    /**
     * Each required attribute owns one bit. initBits starts with both bits set (0x3), and each
     * setter clears its own bit. build needs initBits == 0.
     */
    private static final long INIT_BIT_BASIS_FUNCTION_COLLECTION = 0x1L;
    private static final long INIT_BIT_COEFFICIENTS = 0x2L;
    private long initBits = 0x3L;

    private @Nullable BasisFunctionCollectionND basisFunctionCollection;
    private @Nullable Point coefficients;

    /**
     * Private; obtain builders through ImmutableRegressionModelND.builder().
     */
    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code RegressionModelND} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(RegressionModelND instance) {
      // Calling a setter again overwrites the earlier value, and the last call wins.
      Objects.requireNonNull(instance, "instance");
      basisFunctionCollection(instance.getBasisFunctionCollection());
      coefficients(instance.getCoefficients());
      return this;
    }

    /**
     * Initializes the value for the {@link RegressionModel#getBasisFunctionCollection() basisFunctionCollection} attribute.
     * @param basisFunctionCollection The value for basisFunctionCollection 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder basisFunctionCollection(BasisFunctionCollectionND basisFunctionCollection) {
      this.basisFunctionCollection = Objects.requireNonNull(basisFunctionCollection, "basisFunctionCollection");
      initBits &= ~INIT_BIT_BASIS_FUNCTION_COLLECTION;
      return this;
    }

    /**
     * Initializes the value for the {@link RegressionModel#getCoefficients() coefficients} attribute.
     * @param coefficients The value for coefficients 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder coefficients(Point coefficients) {
      this.coefficients = Objects.requireNonNull(coefficients, "coefficients");
      initBits &= ~INIT_BIT_COEFFICIENTS;
      return this;
    }

    /**
     * Builds a new {@link ImmutableRegressionModelND ImmutableRegressionModelND}.
     * @return An immutable instance of RegressionModelND
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableRegressionModelND build() {
      // The check comes before construction so that missing attributes are reported by name. With
      // only the coefficients unset, the message ends in "[coefficients]".
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return ImmutableRegressionModelND.validate(new ImmutableRegressionModelND(
          basisFunctionCollection,
          coefficients));
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      // Names are listed in bit order, and only bits that are still set are listed.
      if ((initBits & INIT_BIT_BASIS_FUNCTION_COLLECTION) != 0) attributes.add("basisFunctionCollection");
      if ((initBits & INIT_BIT_COEFFICIENTS) != 0) attributes.add("coefficients");
      return "Cannot build RegressionModelND, some of required attributes are not set " + attributes;
    }
  }
}
