package com.landetia.ltg.common.calc.linalg.solver;

import com.landetia.ltg.common.calc.geometry.point.Point;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Immutable pair of input and solution, both required and non-null. modelOutput, residualArray and
 * normalizedResidualRMS are computed lazily from the interface defaults, at most once per
 * instance.
 */
@ParametersAreNonnullByDefault
@Immutable
public final class ImmutableLeastSquaresSolution implements LeastSquaresSolution {
  private final LinearSolverInput input;
  private final Point solution;
  /**
   * One bit per lazy attribute: 0x1 modelOutput, 0x2 residualArray, 0x4 normalizedResidualRMS. It
   * is volatile so the double-checked reads in the getters see values written under the lock.
   */
  private volatile long lazyInitBitmap;

  private ImmutableLeastSquaresSolution(
      LinearSolverInput input,
      Point solution) {
    this.input = input;
    this.solution = solution;
  }

  /**
   * The input conditions for the linear system solver.
   * @return The input value
   */
  @Override
  public LinearSolverInput getInput() {
    return input;
  }

  /**
   * The linear equations solution
   * @return The solution value
   */
  @Override
  public Point getSolution() {
    return solution;
  }

  /**
   * Copy the current immutable object by setting a <i>new</i> value for the {@link LeastSquaresSolution#getInput() input} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for input
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableLeastSquaresSolution withInput(LinearSolverInput value) {
    // A reference check only. An equal but distinct input still produces a copy, and null throws
    // NullPointerException.
    if (this.input == value) return this;
    LinearSolverInput newValue = Objects.requireNonNull(value, "input");
    // The copy starts with an empty lazy bitmap, so derived values are recomputed for it.
    return new ImmutableLeastSquaresSolution(newValue, this.solution);
  }

  /**
   * Copy the current immutable object by setting a <i>new</i> value for the {@link LeastSquaresSolution#getSolution() solution} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for solution
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableLeastSquaresSolution withSolution(Point value) {
    if (this.solution == value) return this;
    Point newValue = Objects.requireNonNull(value, "solution");
    return new ImmutableLeastSquaresSolution(this.input, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableLeastSquaresSolution} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableLeastSquaresSolution
        && equalTo((ImmutableLeastSquaresSolution) another);
  }

  /**
   * Only input and solution take part. The lazily derived values are not compared, hashed or
   * printed.
   */
  private boolean equalTo(ImmutableLeastSquaresSolution another) {
    return input.equals(another.input)
        && solution.equals(another.solution);
  }

  /**
   * Computes a hash code from attributes: {@code input}, {@code solution}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // The same 33 * h + value scheme, starting at 5381, over input and solution.
    int h = 5381;
    h += (h << 5) + input.hashCode();
    h += (h << 5) + solution.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code LeastSquaresSolution} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "LeastSquaresSolution{"
        + "input=" + input
        + ", solution=" + solution
        + "}";
  }

  /**
   * The learned model to predict the outputs with
   * @return The modelOutput value
   */
  @Override
  public Point getModelOutput() {
    // First unsynchronized check; the second check under the lock ensures only one thread computes
    // the value. The field is written before the bit is set, so a reader that sees the bit also
    // sees the value.
    if ((lazyInitBitmap & 0x1L) == 0) {
      synchronized (this) {
        if ((lazyInitBitmap & 0x1L) == 0) {
          // A null result from the default throws and leaves the bit clear, so the next call tries
          // again.
          this.modelOutput = Objects.requireNonNull(LeastSquaresSolution.super.getModelOutput(), "modelOutput");
          lazyInitBitmap |= 0x1L;
        }
      }
    }
    return modelOutput;
  }

  private static final long MODEL_OUTPUT_LAZY_INIT_BIT = 0x1L;
  private Point modelOutput;

  /**
   * The residual loss values for each of the training samples
   * @return the residualArray value
   */
  @Override
  public Point getResidualArray() {
    // Same double-checked pattern as modelOutput, using bit 0x2.
    if ((lazyInitBitmap & 0x2L) == 0) {
      synchronized (this) {
        if ((lazyInitBitmap & 0x2L) == 0) {
          this.residualArray = Objects.requireNonNull(LeastSquaresSolution.super.getResidualArray(), "residualArray");
          lazyInitBitmap |= 0x2L;
        }
      }
    }
    return residualArray;
  }

  private static final long RESIDUAL_ARRAY_LAZY_INIT_BIT = 0x2L;
  private Point residualArray;

  @Override
  public double getNormalizedResidualRMS() {
    // Same pattern using bit 0x4. The value is a primitive, so there is no null check.
    if ((lazyInitBitmap & 0x4L) == 0) {
      synchronized (this) {
        if ((lazyInitBitmap & 0x4L) == 0) {
          this.normalizedResidualRMS = LeastSquaresSolution.super.getNormalizedResidualRMS();
          lazyInitBitmap |= 0x4L;
        }
      }
    }
    return normalizedResidualRMS;
  }

  private static final long NORMALIZED_RESIDUAL_R_M_S_LAZY_INIT_BIT = 0x4L;
  private double normalizedResidualRMS;

  /**
   * Creates an immutable copy of a {@link LeastSquaresSolution} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable LeastSquaresSolution instance
   */
  public static ImmutableLeastSquaresSolution copyOf(LeastSquaresSolution instance) {
    // An instance of this class is returned as is, together with any lazy values it has already
    // computed.
    if (instance instanceof ImmutableLeastSquaresSolution) {
      return (ImmutableLeastSquaresSolution) instance;
    }
    return ImmutableLeastSquaresSolution.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableLeastSquaresSolution ImmutableLeastSquaresSolution}.
   * <pre>
   * ImmutableLeastSquaresSolution.builder()
   *    .input(com.landetia.ltg.common.calc.linalg.solver.LinearSolverInput) // required {@link LeastSquaresSolution#getInput() input}
   *    .solution(com.landetia.ltg.common.calc.geometry.point.Point) // required {@link LeastSquaresSolution#getSolution() solution}
   *    .build();
   * </pre>
   * @return A new ImmutableLeastSquaresSolution builder
   */
  public static ImmutableLeastSquaresSolution.Builder builder() {
    return new ImmutableLeastSquaresSolution.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableLeastSquaresSolution ImmutableLeastSquaresSolution}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static final class Builder {
    private static final long INIT_BIT_INPUT = 0x1L;
    private static final long INIT_BIT_SOLUTION = 0x2L;
    /**
     * Both required bits start set. Each setter clears its bit, and build accepts only 0.
     */
    private long initBits = 0x3L;

    private @Nullable LinearSolverInput input;
    private @Nullable Point solution;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code LinearSolverOutput} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final ImmutableLeastSquaresSolution.Builder from(LinearSolverOutput instance) {
      // Both overloads share one private method, which copies only solution and input. Derived
      // values are not copied.
      Objects.requireNonNull(instance, "instance");
      from((Object) instance);
      return this;
    }

    /**
     * Fill a builder with attribute values from the provided {@code LeastSquaresSolution} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final ImmutableLeastSquaresSolution.Builder from(LeastSquaresSolution instance) {
      Objects.requireNonNull(instance, "instance");
      from((Object) instance);
      return this;
    }

    /**
     * Anything that is not a LinearSolverOutput leaves the builder unchanged.
     */
    private void from(Object object) {
      if (object instanceof LinearSolverOutput) {
        LinearSolverOutput instance = (LinearSolverOutput) object;
        solution(instance.getSolution());
        input(instance.getInput());
      }
    }

    /**
     * Initializes the value for the {@link LeastSquaresSolution#getInput() input} attribute.
     * @param input The value for input
     * @return {@code this} builder for use in a chained invocation
     */
    public final ImmutableLeastSquaresSolution.Builder input(LinearSolverInput input) {
      // A null input is rejected here and the required bit stays set.
      this.input = Objects.requireNonNull(input, "input");
      initBits &= ~INIT_BIT_INPUT;
      return this;
    }

    /**
     * Initializes the value for the {@link LeastSquaresSolution#getSolution() solution} attribute.
     * @param solution The value for solution
     * @return {@code this} builder for use in a chained invocation
     */
    public final ImmutableLeastSquaresSolution.Builder solution(Point solution) {
      this.solution = Objects.requireNonNull(solution, "solution");
      initBits &= ~INIT_BIT_SOLUTION;
      return this;
    }

    /**
     * Builds a new {@link ImmutableLeastSquaresSolution ImmutableLeastSquaresSolution}.
     * @return An immutable instance of LeastSquaresSolution
     * @throws IllegalStateException if any required attributes are missing
     */
    public ImmutableLeastSquaresSolution build() {
      // The message names the missing attributes, for example "...not set [solution]" when only
      // input was given.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableLeastSquaresSolution(input, solution);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_INPUT) != 0) attributes.add("input");
      if ((initBits & INIT_BIT_SOLUTION) != 0) attributes.add("solution");
      return "Cannot build LeastSquaresSolution, some of required attributes are not set " + attributes;
    }
  }
}
