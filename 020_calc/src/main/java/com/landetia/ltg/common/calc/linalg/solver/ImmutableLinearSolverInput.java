package com.landetia.ltg.common.calc.linalg.solver;

import com.landetia.ltg.common.calc.geometry.point.Point;
import com.landetia.ltg.common.calc.linalg.matrix2d.Matrix2D;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Immutable pair of a required matrix and vector. numTrainingSamples and numUnknowns are derived
 * once at construction from the interface defaults. Every instance returned to callers has passed
 * ensureSameRowSize.
 */
@ParametersAreNonnullByDefault
@Immutable
public final class ImmutableLinearSolverInput implements LinearSolverInput {
  private final Matrix2D matrix;
  private final Point vector;
  private final int numTrainingSamples;
  private final int numUnknowns;

  /**
   * matrix and vector must be assigned before the derived counts are computed, because the shim
   * computes them by calling getters on this instance.
   */
  private ImmutableLinearSolverInput(
      Matrix2D matrix,
      Point vector) {
    this.matrix = matrix;
    this.vector = vector;
    this.numTrainingSamples = initShim.getNumTrainingSamples();
    this.numUnknowns = initShim.getNumUnknowns();
    // After this the count getters return the stored fields and never call the defaults again.
    this.initShim = null;
  }

  private static final int STAGE_INITIALIZING = -1;
  private static final int STAGE_UNINITIALIZED = 0;
  private static final int STAGE_INITIALIZED = 1;
  /**
   * This initializer runs before the constructor body, so the shim is available while the counts
   * are derived.
   */
  private transient volatile ImmutableLinearSolverInput.InitShim initShim = new ImmutableLinearSolverInput.InitShim();

  /**
   * Resolves each count at most once during construction. It throws if the two defaults depend on
   * each other in a loop.
   */
  private final class InitShim {
    private int numTrainingSamplesBuildStage = STAGE_UNINITIALIZED;
    private int numTrainingSamples;

    int getNumTrainingSamples() {
      // Re-entering while INITIALIZING means the default reached its own getter. It throws instead
      // of recursing without end.
      if (numTrainingSamplesBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (numTrainingSamplesBuildStage == STAGE_UNINITIALIZED) {
        numTrainingSamplesBuildStage = STAGE_INITIALIZING;
        this.numTrainingSamples = ImmutableLinearSolverInput.this.getNumTrainingSamplesInitialize();
        this.numTrainingSamplesBuildStage = STAGE_INITIALIZED;
      }
      return this.numTrainingSamples;
    }

    private int numUnknownsBuildStage = STAGE_UNINITIALIZED;
    private int numUnknowns;

    int getNumUnknowns() {
      if (numUnknownsBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (numUnknownsBuildStage == STAGE_UNINITIALIZED) {
        numUnknownsBuildStage = STAGE_INITIALIZING;
        this.numUnknowns = ImmutableLinearSolverInput.this.getNumUnknownsInitialize();
        this.numUnknownsBuildStage = STAGE_INITIALIZED;
      }
      return this.numUnknowns;
    }

    /**
     * Names each count caught in the loop, for example "...form cycle[numTrainingSamples]".
     */
    private String formatInitCycleMessage() {
      ArrayList<String> attributes = new ArrayList<>();
      if (numTrainingSamplesBuildStage == STAGE_INITIALIZING) attributes.add("numTrainingSamples");
      if (numUnknownsBuildStage == STAGE_INITIALIZING) attributes.add("numUnknowns");
      return "Cannot build LinearSolverInput, attribute initializers form cycle" + attributes;
    }
  }

  private int getNumTrainingSamplesInitialize() {
    return LinearSolverInput.super.getNumTrainingSamples();
  }

  private int getNumUnknownsInitialize() {
    return LinearSolverInput.super.getNumUnknowns();
  }

  @Override
  public Matrix2D getMatrix() {
    return matrix;
  }

  @Override
  public Point getVector() {
    return vector;
  }

  @Override
  public int getNumTrainingSamples() {
    // The volatile field is read once, so the null check and the use see the same reference.
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getNumTrainingSamples()
        : this.numTrainingSamples;
  }

  @Override
  public int getNumUnknowns() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getNumUnknowns()
        : this.numUnknowns;
  }

  /**
   * Copy the current immutable object by setting a <i>new</i> value for the {@link LinearSolverInput#getMatrix() matrix} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for matrix
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableLinearSolverInput withMatrix(Matrix2D value) {
    // A reference check only. An equal but distinct matrix still produces a revalidated copy, and
    // null throws NullPointerException.
    if (this.matrix == value) return this;
    Matrix2D newValue = Objects.requireNonNull(value, "matrix");
    // The counts are derived again for the new matrix, and the row-size check runs before the copy
    // is returned.
    return validate(new ImmutableLinearSolverInput(newValue, this.vector));
  }

  /**
   * Copy the current immutable object by setting a <i>new</i> value for the {@link LinearSolverInput#getVector() vector} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for vector
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableLinearSolverInput withVector(Point value) {
    if (this.vector == value) return this;
    Point newValue = Objects.requireNonNull(value, "vector");
    return validate(new ImmutableLinearSolverInput(this.matrix, newValue));
  }

  /**
   * This instance is equal to all instances of {@code ImmutableLinearSolverInput} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableLinearSolverInput
        && equalTo((ImmutableLinearSolverInput) another);
  }

  /**
   * The derived counts take part in equality as well as matrix and vector.
   */
  private boolean equalTo(ImmutableLinearSolverInput another) {
    return matrix.equals(another.matrix)
        && vector.equals(another.vector)
        && numTrainingSamples == another.numTrainingSamples
        && numUnknowns == another.numUnknowns;
  }

  /**
   * Computes a hash code from attributes: {@code matrix}, {@code vector}, {@code numTrainingSamples}, {@code numUnknowns}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // The same 33 * h + value scheme, starting at 5381, over all four fields. Overflow wraps
    // silently.
    int h = 5381;
    h += (h << 5) + matrix.hashCode();
    h += (h << 5) + vector.hashCode();
    h += (h << 5) + numTrainingSamples;
    h += (h << 5) + numUnknowns;
    return h;
  }

  /**
   * Prints the immutable value {@code LinearSolverInput} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "LinearSolverInput{"
        + "matrix=" + matrix
        + ", vector=" + vector
        + ", numTrainingSamples=" + numTrainingSamples
        + ", numUnknowns=" + numUnknowns
        + "}";
  }

  /**
   * Runs on the fully built instance, so the check can use the stored counts. Any exception
   * propagates, and the instance is not returned.
   */
  private static ImmutableLinearSolverInput validate(ImmutableLinearSolverInput instance) {
    instance.ensureSameRowSize();
    return instance;
  }

  /**
   * Creates an immutable copy of a {@link LinearSolverInput} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable LinearSolverInput instance
   */
  public static ImmutableLinearSolverInput copyOf(LinearSolverInput instance) {
    // An instance of this class is returned as is, without revalidation.
    if (instance instanceof ImmutableLinearSolverInput) {
      return (ImmutableLinearSolverInput) instance;
    }
    return ImmutableLinearSolverInput.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableLinearSolverInput ImmutableLinearSolverInput}.
   * <pre>
   * ImmutableLinearSolverInput.builder()
   *    .matrix(com.landetia.ltg.common.calc.linalg.matrix2d.Matrix2D) // required {@link LinearSolverInput#getMatrix() matrix}
   *    .vector(com.landetia.ltg.common.calc.geometry.point.Point) // required {@link LinearSolverInput#getVector() vector}
   *    .build();
   * </pre>
   * @return A new ImmutableLinearSolverInput builder
   */
  public static ImmutableLinearSolverInput.Builder builder() {
    return new ImmutableLinearSolverInput.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableLinearSolverInput ImmutableLinearSolverInput}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static final class Builder {
    private static final long INIT_BIT_MATRIX = 0x1L;
    private static final long INIT_BIT_VECTOR = 0x2L;
    private long initBits = 0x3L;

    private @Nullable Matrix2D matrix;
    private @Nullable Point vector;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code LinearSolverInput} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final ImmutableLinearSolverInput.Builder from(LinearSolverInput instance) {
      Objects.requireNonNull(instance, "instance");
      matrix(instance.getMatrix());
      vector(instance.getVector());
      return this;
    }

    /**
     * Initializes the value for the {@link LinearSolverInput#getMatrix() matrix} attribute.
     * @param matrix The value for matrix
     * @return {@code this} builder for use in a chained invocation
     */
    public final ImmutableLinearSolverInput.Builder matrix(Matrix2D matrix) {
      this.matrix = Objects.requireNonNull(matrix, "matrix");
      initBits &= ~INIT_BIT_MATRIX;
      return this;
    }

    /**
     * Initializes the value for the {@link LinearSolverInput#getVector() vector} attribute.
     * @param vector The value for vector
     * @return {@code this} builder for use in a chained invocation
     */
    public final ImmutableLinearSolverInput.Builder vector(Point vector) {
      this.vector = Objects.requireNonNull(vector, "vector");
      initBits &= ~INIT_BIT_VECTOR;
      return this;
    }

    /**
     * Builds a new {@link ImmutableLinearSolverInput ImmutableLinearSolverInput}.
     * @return An immutable instance of LinearSolverInput
     * @throws IllegalStateException if any required attributes are missing
     */
    public ImmutableLinearSolverInput build() {
      // Fails if matrix or vector is missing. The message lists which ones, for example "...not
      // set [vector]".
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      // Every built instance passes the same row-size check as the with-methods.
      return ImmutableLinearSolverInput.validate(new ImmutableLinearSolverInput(matrix, vector));
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_MATRIX) != 0) attributes.add("matrix");
      if ((initBits & INIT_BIT_VECTOR) != 0) attributes.add("vector");
      return "Cannot build LinearSolverInput, some of required attributes are not set " + attributes;
    }
  }
}
