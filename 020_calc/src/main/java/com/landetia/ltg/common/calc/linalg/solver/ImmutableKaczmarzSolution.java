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
 * Immutable implementation of {@link KaczmarzSolution}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableKaczmarzSolution.builder()}.
 */
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@Immutable
public final class ImmutableKaczmarzSolution
    implements KaczmarzSolution {
  // input and solution are never null, because the builder and the with-methods reject null. The
  // primitive fields take any value, including NaN.
  private final boolean isFinalSolution;
  private final int iterationNumber;
  private final double solutionVectorNormDifference;
  private final LinearSolverInput input;
  private final Point solution;

  // Volatile is needed for the double-checked locking below. A thread that sees a bit set also
  // sees the field that was written before that bit.
  private volatile long lazyInitBitmap;

  // Bits 0x1, 0x2 and 0x4 must stay distinct, because each one marks a single cached value. The
  // cached values take no part in equals, hashCode or toString.
  private static final long MODEL_OUTPUT_LAZY_INIT_BIT = 0x1L;
  private Point modelOutput;

  private static final long RESIDUAL_ARRAY_LAZY_INIT_BIT = 0x2L;
  private Point residualArray;

  private static final long NORMALIZED_RESIDUAL_R_M_S_LAZY_INIT_BIT = 0x4L;
  private double normalizedResidualRMS;

  private ImmutableKaczmarzSolution(
      boolean isFinalSolution,
      int iterationNumber,
      double solutionVectorNormDifference,
      LinearSolverInput input,
      Point solution) {
    this.isFinalSolution = isFinalSolution;
    this.iterationNumber = iterationNumber;
    this.solutionVectorNormDifference = solutionVectorNormDifference;
    this.input = input;
    this.solution = solution;
  }

  /**
   * Was this returned as the result of a {@code solve()} call, and is thus the final solution of the problem.
   * @return The value of the {@code isFinalSolution} attribute
   */
  @Override
  public boolean isFinalSolution() {
    return isFinalSolution;
  }

  /**
   * Total number of Kaczmarz iterations performed in the solution.
   * @return The value of the {@code iterationNumber} attribute
   */
  @Override
  public int getIterationNumber() {
    return iterationNumber;
  }

  @Override
  public double getSolutionVectorNormDifference() {
    return solutionVectorNormDifference;
  }

  /**
   * Linear system problem to solve.
   * @return The value of the {@code input} attribute
   */
  @Override
  public LinearSolverInput getInput() {
    return input;
  }

  /**
   * Solution point in {@code m} dimensional space found by the algorithm
   * @return The value of the {@code solution} attribute
   */
  @Override
  public Point getSolution() {
    return solution;
  }

  /**
   * Copy of the current {@code ImmutableKaczmarzSolution} with {@link KaczmarzSolution#isFinalSolution() isFinalSolution} set to a new value.
   * <p><em>If the provided value is the same as the current value, the same instance is returned</em>
   * <p>A shallow reference equality check is used to prevent copying of the
   * same value.
   * @param value A new value for isFinalSolution
   * @return A modified copy of {@code this} object
   */
  public final ImmutableKaczmarzSolution withIsFinalSolution(boolean value) {
    // A copy made by any with-method starts with an empty lazyInitBitmap, so it recomputes its
    // cached values.
    if (this.isFinalSolution == value) return this;
    return new ImmutableKaczmarzSolution(
        value,
        this.iterationNumber,
        this.solutionVectorNormDifference,
        this.input,
        this.solution);
  }

  /**
   * Copy of the current {@code ImmutableKaczmarzSolution} with {@link KaczmarzSolution#getIterationNumber() iterationNumber} set to a new value.
   * <p><em>If the provided value is the same as the current value, the same instance is returned</em>
   * <p>A shallow reference equality check is used to prevent copying of the
   * same value.
   * @param value A new value for iterationNumber
   * @return A modified copy of {@code this} object
   */
  public final ImmutableKaczmarzSolution withIterationNumber(int value) {
    if (this.iterationNumber == value) return this;
    return new ImmutableKaczmarzSolution(
        this.isFinalSolution,
        value,
        this.solutionVectorNormDifference,
        this.input,
        this.solution);
  }

  /**
   * Copy of the current {@code ImmutableKaczmarzSolution} with {@link KaczmarzSolution#getSolutionVectorNormDifference() solutionVectorNormDifference} set to a new value.
   * <p><em>If the provided value is the same as the current value, the same instance is returned</em>
   * <p>A shallow reference equality check is used to prevent copying of the
   * same value.
   * @param value A new value for solutionVectorNormDifference
   * @return A modified copy of {@code this} object
   */
  public final ImmutableKaczmarzSolution withSolutionVectorNormDifference(double value) {
    // Compares bit patterns rather than using ==. NaN therefore matches NaN and returns this,
    // while 0.0 and -0.0 differ and produce a copy.
    if (Double.doubleToLongBits(this.solutionVectorNormDifference) == Double.doubleToLongBits(value)) return this;
    return new ImmutableKaczmarzSolution(
        this.isFinalSolution,
        this.iterationNumber,
        value,
        this.input,
        this.solution);
  }

  /**
   * Copy of the current {@code ImmutableKaczmarzSolution} with {@link KaczmarzSolution#getInput() input} set to a new value.
   * <p><em>If the provided value is the same as the current value, the same instance is returned</em>
   * <p>A shallow reference equality check is used to prevent copying of the
   * same value.
   * @param value A new value for input
   * @return A modified copy of {@code this} object
   */
  public final ImmutableKaczmarzSolution withInput(LinearSolverInput value) {
    // The identity test comes first. Null never equals the non-null current value, so null always
    // throws NullPointerException.
    if (this.input == value) return this;
    LinearSolverInput newValue = Objects.requireNonNull(value, "input");
    return new ImmutableKaczmarzSolution(
        this.isFinalSolution,
        this.iterationNumber,
        this.solutionVectorNormDifference,
        newValue,
        this.solution);
  }

  /**
   * Copy of the current {@code ImmutableKaczmarzSolution} with {@link KaczmarzSolution#getSolution() solution} set to a new value.
   * <p><em>If the provided value is the same as the current value, the same instance is returned</em>
   * <p>A shallow reference equality check is used to prevent copying of the
   * same value.
   * @param value A new value for solution
   * @return A modified copy of {@code this} object
   */
  public final ImmutableKaczmarzSolution withSolution(Point value) {
    if (this.solution == value) return this;
    Point newValue = Objects.requireNonNull(value, "solution");
    return new ImmutableKaczmarzSolution(
        this.isFinalSolution,
        this.iterationNumber,
        this.solutionVectorNormDifference,
        this.input,
        newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableKaczmarzSolution} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableKaczmarzSolution
        && equalTo((ImmutableKaczmarzSolution) another);
  }

  private boolean equalTo(ImmutableKaczmarzSolution another) {
    // The double is compared through doubleToLongBits, the same form Double.hashCode uses, which
    // keeps equals consistent with hashCode.
    return isFinalSolution == another.isFinalSolution
        && iterationNumber == another.iterationNumber
        && Double.doubleToLongBits(solutionVectorNormDifference) == Double.doubleToLongBits(another.solutionVectorNormDifference)
        && input.equals(another.input)
        && solution.equals(another.solution);
  }

  /**
   * Computes a hash code from attributes: {@code isFinalSolution}, {@code iterationNumber}, {@code solutionVectorNormDifference}, {@code input}, {@code solution}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Each step computes h = 33 * h + field, starting from 5381, and overflow wraps.
    // Boolean.hashCode gives 1231 for true and 1237 for false.
    int h = 5381;
    h += (h << 5) + Boolean.hashCode(isFinalSolution);
    h += (h << 5) + iterationNumber;
    h += (h << 5) + Double.hashCode(solutionVectorNormDifference);
    h += (h << 5) + input.hashCode();
    h += (h << 5) + solution.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code KaczmarzSolution} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "KaczmarzSolution{"
        + "isFinalSolution=" + isFinalSolution
        + ", iterationNumber=" + iterationNumber
        + ", solutionVectorNormDifference=" + solutionVectorNormDifference
        + ", input=" + input
        + ", solution=" + solution
        + "}";
  }

  /**
   * Estimated model prediction for all of the inputs. {@code [N] = [N x M] * [M]}
   * @return The computed value of {@code modelOutput}
   */
  @Override
  public Point getModelOutput() {
    if ((lazyInitBitmap & MODEL_OUTPUT_LAZY_INIT_BIT) == 0) {
      // Locks on this instance's own monitor, so outside code that synchronizes on the same object
      // will contend with this lazy computation.
      synchronized (this) {
        if ((lazyInitBitmap & MODEL_OUTPUT_LAZY_INIT_BIT) == 0) {
          // The field is written before its bit is set. Reversing that order would let another
          // thread see the bit and then read an unset field. If the result is null, it throws
          // before the bit is set, so the next call tries again.
          this.modelOutput = Objects.requireNonNull(KaczmarzSolution.super.getModelOutput(), "modelOutput");
          lazyInitBitmap |= MODEL_OUTPUT_LAZY_INIT_BIT;
        }
      }
    }
    return modelOutput;
  }

  /**
   * Error between model output and reference output for all of the inputs. {@code [N]}. {@code e = B - y_model}
   * @return The computed value of {@code residualArray}
   */
  @Override
  public Point getResidualArray() {
    if ((lazyInitBitmap & RESIDUAL_ARRAY_LAZY_INIT_BIT) == 0) {
      synchronized (this) {
        if ((lazyInitBitmap & RESIDUAL_ARRAY_LAZY_INIT_BIT) == 0) {
          this.residualArray = Objects.requireNonNull(KaczmarzSolution.super.getResidualArray(), "residualArray");
          lazyInitBitmap |= RESIDUAL_ARRAY_LAZY_INIT_BIT;
        }
      }
    }
    return residualArray;
  }

  /**
   * Normalized RMS residual. RMS value of {@link #getResidualArray()} divided by root mean square of {@code B} array.
   * 0 will indicate a perfect fit, 1 will indicate that we do no better than predicting the mean.
   * @return The computed value of {@code normalizedResidualRMS}
   */
  @Override
  public double getNormalizedResidualRMS() {
    if ((lazyInitBitmap & NORMALIZED_RESIDUAL_R_M_S_LAZY_INIT_BIT) == 0) {
      synchronized (this) {
        if ((lazyInitBitmap & NORMALIZED_RESIDUAL_R_M_S_LAZY_INIT_BIT) == 0) {
          // There is no null check because the value is a primitive. A NaN result is cached like
          // any other value.
          this.normalizedResidualRMS = KaczmarzSolution.super.getNormalizedResidualRMS();
          lazyInitBitmap |= NORMALIZED_RESIDUAL_R_M_S_LAZY_INIT_BIT;
        }
      }
    }
    return normalizedResidualRMS;
  }

  /**
   * Creates an immutable copy of a {@link KaczmarzSolution} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable KaczmarzSolution instance
   */
  public static ImmutableKaczmarzSolution copyOf(KaczmarzSolution instance) {
    // An existing immutable instance is returned as is, without a copy. Any other implementation
    // is read through the builder's from method.
    if (instance instanceof ImmutableKaczmarzSolution) {
      return (ImmutableKaczmarzSolution) instance;
    }
    return ImmutableKaczmarzSolution.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableKaczmarzSolution ImmutableKaczmarzSolution}.
   * <pre>
   * ImmutableKaczmarzSolution.builder()
   *    .isFinalSolution(boolean) // required {@link KaczmarzSolution#isFinalSolution() isFinalSolution}
   *    .iterationNumber(int) // required {@link KaczmarzSolution#getIterationNumber() iterationNumber}
   *    .solutionVectorNormDifference(double) // required {@link KaczmarzSolution#getSolutionVectorNormDifference() solutionVectorNormDifference}
   *    .input(com.landetia.ltg.common.calc.linalg.solver.LinearSolverInput) // required {@link KaczmarzSolution#getInput() input}
   *    .solution(com.landetia.ltg.common.calc.geometry.point.Point) // required {@link KaczmarzSolution#getSolution() solution}
   *    .build();
   * </pre>
   * @return A new ImmutableKaczmarzSolution builder
   */
  public static ImmutableKaczmarzSolution.Builder builder() {
    return new ImmutableKaczmarzSolution.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableKaczmarzSolution ImmutableKaczmarzSolution}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static final class Builder {
    private static final long INIT_BIT_IS_FINAL_SOLUTION = 0x1L;
    private static final long INIT_BIT_ITERATION_NUMBER = 0x2L;
    private static final long INIT_BIT_SOLUTION_VECTOR_NORM_DIFFERENCE = 0x4L;
    private static final long INIT_BIT_INPUT = 0x8L;
    private static final long INIT_BIT_SOLUTION = 0x10L;
    /**
     * 0x1f sets all five INIT_BIT values, so every attribute is required.
     */
    private long initBits = 0x1fL;

    /**
     * The primitives start as false, 0 and 0.0, but build still rejects them until their setters
     * are called, because the bits track assignment and not the value.
     */
    private boolean isFinalSolution;
    private int iterationNumber;
    private double solutionVectorNormDifference;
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
    public final Builder from(LinearSolverOutput instance) {
      Objects.requireNonNull(instance, "instance");
      // The cast selects the private from(Object). Without it, the call would resolve to this same
      // overload and recurse without end.
      from((Object) instance);
      return this;
    }

    /**
     * Fill a builder with attribute values from the provided {@code KaczmarzSolution} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(KaczmarzSolution instance) {
      Objects.requireNonNull(instance, "instance");
      from((Object) instance);
      return this;
    }

    private void from(Object object) {
      // The two instanceof tests are independent. An object that implements both interfaces gets
      // all five attributes copied. A LinearSolverOutput alone sets only solution and input, so
      // build fails until the other three are set.
      if (object instanceof LinearSolverOutput) {
        LinearSolverOutput instance = (LinearSolverOutput) object;
        solution(instance.getSolution());
        input(instance.getInput());
      }
      if (object instanceof KaczmarzSolution) {
        KaczmarzSolution instance = (KaczmarzSolution) object;
        solutionVectorNormDifference(instance.getSolutionVectorNormDifference());
        isFinalSolution(instance.isFinalSolution());
        iterationNumber(instance.getIterationNumber());
      }
    }

    /**
     * Initializes the value for the {@link KaczmarzSolution#isFinalSolution() isFinalSolution} attribute.
     * @param isFinalSolution The value for isFinalSolution 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder isFinalSolution(boolean isFinalSolution) {
      this.isFinalSolution = isFinalSolution;
      initBits &= ~INIT_BIT_IS_FINAL_SOLUTION;
      return this;
    }

    /**
     * Initializes the value for the {@link KaczmarzSolution#getIterationNumber() iterationNumber} attribute.
     * @param iterationNumber The value for iterationNumber 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder iterationNumber(int iterationNumber) {
      this.iterationNumber = iterationNumber;
      initBits &= ~INIT_BIT_ITERATION_NUMBER;
      return this;
    }

    /**
     * Initializes the value for the {@link KaczmarzSolution#getSolutionVectorNormDifference() solutionVectorNormDifference} attribute.
     * @param solutionVectorNormDifference The value for solutionVectorNormDifference 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder solutionVectorNormDifference(double solutionVectorNormDifference) {
      this.solutionVectorNormDifference = solutionVectorNormDifference;
      initBits &= ~INIT_BIT_SOLUTION_VECTOR_NORM_DIFFERENCE;
      return this;
    }

    /**
     * Initializes the value for the {@link KaczmarzSolution#getInput() input} attribute.
     * @param input The value for input 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder input(LinearSolverInput input) {
      this.input = Objects.requireNonNull(input, "input");
      initBits &= ~INIT_BIT_INPUT;
      return this;
    }

    /**
     * Initializes the value for the {@link KaczmarzSolution#getSolution() solution} attribute.
     * @param solution The value for solution 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder solution(Point solution) {
      this.solution = Objects.requireNonNull(solution, "solution");
      initBits &= ~INIT_BIT_SOLUTION;
      return this;
    }

    /**
     * Builds a new {@link ImmutableKaczmarzSolution ImmutableKaczmarzSolution}.
     * @return An immutable instance of KaczmarzSolution
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableKaczmarzSolution build() {
      // The check comes before construction so that missing attributes are reported by name, not
      // left as nulls or default primitives.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableKaczmarzSolution(
          isFinalSolution,
          iterationNumber,
          solutionVectorNormDifference,
          input,
          solution);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      // Names are listed in bit order. With only input and solution unset, the message ends in
      // "[input, solution]".
      if ((initBits & INIT_BIT_IS_FINAL_SOLUTION) != 0) attributes.add("isFinalSolution");
      if ((initBits & INIT_BIT_ITERATION_NUMBER) != 0) attributes.add("iterationNumber");
      if ((initBits & INIT_BIT_SOLUTION_VECTOR_NORM_DIFFERENCE) != 0) attributes.add("solutionVectorNormDifference");
      if ((initBits & INIT_BIT_INPUT) != 0) attributes.add("input");
      if ((initBits & INIT_BIT_SOLUTION) != 0) attributes.add("solution");
      return "Cannot build KaczmarzSolution, some of required attributes are not set " + attributes;
    }
  }
}
