package com.landetia.ltg.common.calc.linalg.model.real1d;

import com.landetia.ltg.common.calc.geometry.point.Point;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Immutable RegressionModel1D. Both attributes are required and non-null. Instances from build()
 * and the with* methods pass checkConsistency before they are returned.
 */
@ParametersAreNonnullByDefault
@SuppressWarnings({"all"})
@Immutable
public final class ImmutableRegressionModel1D implements RegressionModel1D {
  private final BasisFunctionCollection1D basisFunctionCollection;
  private final Point coefficients;

  // Performs no checks; every caller routes the result through validate.
  private ImmutableRegressionModel1D(
      BasisFunctionCollection1D basisFunctionCollection,
      Point coefficients) {
    this.basisFunctionCollection = basisFunctionCollection;
    this.coefficients = coefficients;
  }

  /**
   * The set of basis functions from which the feature matrix was constructed.
   */
  @Override
  public BasisFunctionCollection1D getBasisFunctionCollection() {
    return basisFunctionCollection;
  }

  /**
   * The coefficients of the weighted sum of basis functions.
   */
  @Override
  public Point getCoefficients() {
    return coefficients;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link RegressionModel1D#getBasisFunctionCollection() basisFunctionCollection} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for basisFunctionCollection
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableRegressionModel1D withBasisFunctionCollection(BasisFunctionCollection1D value) {
    // Only reference identity short-circuits. An equal but distinct collection still produces a
    // new, revalidated copy.
    if (this.basisFunctionCollection == value) return this;
    BasisFunctionCollection1D newValue = Objects.requireNonNull(value, "basisFunctionCollection");
    return validate(new ImmutableRegressionModel1D(newValue, this.coefficients));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link RegressionModel1D#getCoefficients() coefficients} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for coefficients
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableRegressionModel1D withCoefficients(Point value) {
    if (this.coefficients == value) return this;
    Point newValue = Objects.requireNonNull(value, "coefficients");
    return validate(new ImmutableRegressionModel1D(this.basisFunctionCollection, newValue));
  }

  /**
   * This instance is equal to all instances of {@code ImmutableRegressionModel1D} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableRegressionModel1D
        && equalTo((ImmutableRegressionModel1D) another);
  }

  private boolean equalTo(ImmutableRegressionModel1D another) {
    return basisFunctionCollection.equals(another.basisFunctionCollection)
        && coefficients.equals(another.coefficients);
  }

  /**
   * Computes a hash code from attributes: {@code basisFunctionCollection}, {@code coefficients}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Each step computes h = 33 * h + field, with int overflow wrapping. The first step gives
    // 177573 plus the collection's hash.
    int h = 5381;
    h += (h << 5) + basisFunctionCollection.hashCode();
    h += (h << 5) + coefficients.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code RegressionModel1D} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "RegressionModel1D{"
        + "basisFunctionCollection=" + basisFunctionCollection
        + ", coefficients=" + coefficients
        + "}";
  }

  // Any exception from checkConsistency propagates, and no instance is returned. Otherwise the
  // same instance is returned.
  private static ImmutableRegressionModel1D validate(ImmutableRegressionModel1D instance) {
    instance.checkConsistency();
    return instance;
  }

  /**
   * Creates an immutable copy of a {@link RegressionModel1D} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable RegressionModel1D instance
   */
  public static ImmutableRegressionModel1D copyOf(RegressionModel1D instance) {
    if (instance instanceof ImmutableRegressionModel1D) {
      return (ImmutableRegressionModel1D) instance;
    }
    return ImmutableRegressionModel1D.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableRegressionModel1D ImmutableRegressionModel1D}.
   * <pre>
   * ImmutableRegressionModel1D.builder()
   *    .basisFunctionCollection(com.landetia.ltg.common.calc.linalg.model.real1d.BasisFunctionCollection1D) // required {@link RegressionModel1D#getBasisFunctionCollection() basisFunctionCollection}
   *    .coefficients(com.landetia.ltg.common.calc.geometry.point.Point) // required {@link RegressionModel1D#getCoefficients() coefficients}
   *    .build();
   * </pre>
   * @return A new ImmutableRegressionModel1D builder
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Builds instances of type {@link ImmutableRegressionModel1D ImmutableRegressionModel1D}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static final class Builder {
    private static final long INIT_BIT_BASIS_FUNCTION_COLLECTION = 0x1L;
    private static final long INIT_BIT_COEFFICIENTS = 0x2L;
    /**
     * 0x3 marks both required attributes as unset. Each setter clears its bit, and build() fails
     * while any bit remains, listing the missing names.
     */
    private long initBits = 0x3L;

    private @Nullable BasisFunctionCollection1D basisFunctionCollection;
    private @Nullable Point coefficients;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code RegressionModel1D} instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(RegressionModel1D instance) {
      // Fails if the source returns null for either attribute, because both setters require
      // non-null values.
      Objects.requireNonNull(instance, "instance");
      basisFunctionCollection(instance.getBasisFunctionCollection());
      coefficients(instance.getCoefficients());
      return this;
    }

    /**
     * Initializes the value for the {@link RegressionModel1D#getBasisFunctionCollection() basisFunctionCollection} attribute.
     * @param basisFunctionCollection The value for basisFunctionCollection 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder basisFunctionCollection(BasisFunctionCollection1D basisFunctionCollection) {
      this.basisFunctionCollection = Objects.requireNonNull(basisFunctionCollection, "basisFunctionCollection");
      initBits &= ~INIT_BIT_BASIS_FUNCTION_COLLECTION;
      return this;
    }

    /**
     * Initializes the value for the {@link RegressionModel1D#getCoefficients() coefficients} attribute.
     * @param coefficients The value for coefficients 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder coefficients(Point coefficients) {
      this.coefficients = Objects.requireNonNull(coefficients, "coefficients");
      initBits &= ~INIT_BIT_COEFFICIENTS;
      return this;
    }

    /**
     * Builds a new {@link ImmutableRegressionModel1D ImmutableRegressionModel1D}.
     * @return An immutable instance of RegressionModel1D
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableRegressionModel1D build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return ImmutableRegressionModel1D.validate(new ImmutableRegressionModel1D(basisFunctionCollection, coefficients));
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_BASIS_FUNCTION_COLLECTION) != 0) attributes.add("basisFunctionCollection");
      if ((initBits & INIT_BIT_COEFFICIENTS) != 0) attributes.add("coefficients");
      return "Cannot build RegressionModel1D, some of required attributes are not set " + attributes;
    }
  }
}
