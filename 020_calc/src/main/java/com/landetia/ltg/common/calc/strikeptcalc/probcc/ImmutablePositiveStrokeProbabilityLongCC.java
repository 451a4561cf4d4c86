package com.landetia.ltg.common.calc.strikeptcalc.probcc;

import com.landetia.ltg.common.dto.units.SourceSignalStrength;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Immutable implementation of {@link PositiveStrokeProbabilityLongCC}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutablePositiveStrokeProbabilityLongCC.builder()}.
 */
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@Immutable
public final class ImmutablePositiveStrokeProbabilityLongCC
    implements PositiveStrokeProbabilityLongCC {
  private final double p0;
  private final SourceSignalStrength halfMaxProbabilitySignalStrength;
  private final SourceSignalStrength transitionWidth;
  private final double i0Ka;
  private final double deltaIKa;

  private ImmutablePositiveStrokeProbabilityLongCC(double p0, SourceSignalStrength halfMaxProbabilitySignalStrength, SourceSignalStrength transitionWidth) {
    this.p0 = p0;
    this.halfMaxProbabilitySignalStrength = halfMaxProbabilitySignalStrength;
    this.transitionWidth = transitionWidth;
    // i0Ka and deltaIKa are computed while initShim is non-null. Interface defaults that call
    // getI0Ka or getDeltaIKa then go through the shim rather than the unassigned final fields. p0
    // and the two signal strengths are set first since the defaults may read them.
    this.i0Ka = this.initShim.getI0Ka();
    this.deltaIKa = this.initShim.getDeltaIKa();
    // After this, both getters return the stored final fields.
    this.initShim = null;
  }

  private static final int STAGE_INITIALIZING = -1;
  private static final int STAGE_UNINITIALIZED = 0;
  private static final int STAGE_INITIALIZED = 1;
  // Set only during construction. Volatile so readers see either the shim or the completed fields.
  // Transient so it is never serialized.
  private transient volatile InitShim initShim = new InitShim();

  // Computes each derived attribute once during construction and catches initializers that depend
  // on each other.
  private final class InitShim {
    private int i0KaBuildStage = STAGE_UNINITIALIZED;
    private double i0Ka;

    double getI0Ka() {
      // Reaching this attribute again while it is being computed means the defaults form a cycle.
      // An IllegalStateException is thrown instead of endless recursion.
      if (i0KaBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (i0KaBuildStage == STAGE_UNINITIALIZED) {
        i0KaBuildStage = STAGE_INITIALIZING;
        this.i0Ka = ImmutablePositiveStrokeProbabilityLongCC.this.getI0KaInitialize();
        i0KaBuildStage = STAGE_INITIALIZED;
      }
      return this.i0Ka;
    }

    private int deltaIKaBuildStage = STAGE_UNINITIALIZED;
    private double deltaIKa;

    double getDeltaIKa() {
      if (deltaIKaBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (deltaIKaBuildStage == STAGE_UNINITIALIZED) {
        deltaIKaBuildStage = STAGE_INITIALIZING;
        this.deltaIKa = ImmutablePositiveStrokeProbabilityLongCC.this.getDeltaIKaInitialize();
        deltaIKaBuildStage = STAGE_INITIALIZED;
      }
      return this.deltaIKa;
    }

    private String formatInitCycleMessage() {
      ArrayList<String> attributes = new ArrayList<>();
      if (i0KaBuildStage == STAGE_INITIALIZING) attributes.add("i0Ka");
      if (deltaIKaBuildStage == STAGE_INITIALIZING) attributes.add("deltaIKa");
      // Names only the attributes that were mid-computation. The list follows "cycle" without a
      // space.
      return "Cannot build PositiveStrokeProbabilityLongCC, attribute initializers form cycle" + attributes;
    }
  }

  private double getI0KaInitialize() {
    // Uses the interface default explicitly. Calling the overridden getI0Ka would loop back
    // through the shim.
    return PositiveStrokeProbabilityLongCC.super.getI0Ka();
  }

  private double getDeltaIKaInitialize() {
    // Uses the interface default explicitly for the same reason as getI0KaInitialize.
    return PositiveStrokeProbabilityLongCC.super.getDeltaIKa();
  }

  /**
   * Type probability for a long continuing current given maximum continuing
   * current
   * @return type probability
   */
  @Override
  public double getP0() {
    return p0;
  }

  /**
   * Level with half maximum probability
   * @return signal strength level
   */
  @Override
  public SourceSignalStrength getHalfMaxProbabilitySignalStrength() {
    return halfMaxProbabilitySignalStrength;
  }

  /**
   * Width of the transition of logit P0
   * 
   * @return change of signal strength
   */
  @Override
  public SourceSignalStrength getTransitionWidth() {
    return transitionWidth;
  }

  /**
   * @return current in KA
   */
  @Override
  public double getI0Ka() {
    // A single read of the volatile field keeps the null test and the use consistent.
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getI0Ka()
        : this.i0Ka;
  }

  /**
   * @return delta current in KA
   */
  @Override
  public double getDeltaIKa() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getDeltaIKa()
        : this.deltaIKa;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link PositiveStrokeProbabilityLongCC#getP0() p0} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for p0
   * @return A modified copy of the {@code this} object
   */
  public final ImmutablePositiveStrokeProbabilityLongCC withP0(double value) {
    // Comparing bits makes NaN match NaN but keeps 0.0 and -0.0 apart, so withP0(-0.0) on p0 = 0.0
    // returns a new instance.
    if (Double.doubleToLongBits(this.p0) == Double.doubleToLongBits(value)) return this;
    // The constructor derives i0Ka and deltaIKa again for the copy.
    return new ImmutablePositiveStrokeProbabilityLongCC(value, this.halfMaxProbabilitySignalStrength, this.transitionWidth);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link PositiveStrokeProbabilityLongCC#getHalfMaxProbabilitySignalStrength() halfMaxProbabilitySignalStrength} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for halfMaxProbabilitySignalStrength
   * @return A modified copy of the {@code this} object
   */
  public final ImmutablePositiveStrokeProbabilityLongCC withHalfMaxProbabilitySignalStrength(SourceSignalStrength value) {
    // Identity is checked before null. The stored value is never null, so null still reaches
    // requireNonNull and throws NullPointerException. An equal but different object yields a copy.
    if (this.halfMaxProbabilitySignalStrength == value) return this;
    SourceSignalStrength newValue = Objects.requireNonNull(value, "halfMaxProbabilitySignalStrength");
    return new ImmutablePositiveStrokeProbabilityLongCC(this.p0, newValue, this.transitionWidth);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link PositiveStrokeProbabilityLongCC#getTransitionWidth() transitionWidth} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for transitionWidth
   * @return A modified copy of the {@code this} object
   */
  public final ImmutablePositiveStrokeProbabilityLongCC withTransitionWidth(SourceSignalStrength value) {
    if (this.transitionWidth == value) return this;
    SourceSignalStrength newValue = Objects.requireNonNull(value, "transitionWidth");
    return new ImmutablePositiveStrokeProbabilityLongCC(this.p0, this.halfMaxProbabilitySignalStrength, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutablePositiveStrokeProbabilityLongCC} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutablePositiveStrokeProbabilityLongCC
        && equalTo((ImmutablePositiveStrokeProbabilityLongCC) another);
  }

  private boolean equalTo(ImmutablePositiveStrokeProbabilityLongCC another) {
    // Equality includes the derived doubles, compared by bits as in withP0.
    return Double.doubleToLongBits(p0) == Double.doubleToLongBits(another.p0)
        && halfMaxProbabilitySignalStrength.equals(another.halfMaxProbabilitySignalStrength)
        && transitionWidth.equals(another.transitionWidth)
        && Double.doubleToLongBits(i0Ka) == Double.doubleToLongBits(another.i0Ka)
        && Double.doubleToLongBits(deltaIKa) == Double.doubleToLongBits(another.deltaIKa);
  }

  /**
   * Computes a hash code from attributes: {@code p0}, {@code halfMaxProbabilitySignalStrength}, {@code transitionWidth}, {@code i0Ka}, {@code deltaIKa}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Each step computes h * 33 + next, because h + (h << 5) is 33h. For p0 = 0.0 the first step
    // yields 5381 * 33 + 0 = 177573. Overflow wraps.
    int h = 5381;
    h += (h << 5) + Double.hashCode(p0);
    h += (h << 5) + halfMaxProbabilitySignalStrength.hashCode();
    h += (h << 5) + transitionWidth.hashCode();
    h += (h << 5) + Double.hashCode(i0Ka);
    h += (h << 5) + Double.hashCode(deltaIKa);
    return h;
  }

  /**
   * Prints the immutable value {@code PositiveStrokeProbabilityLongCC} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "PositiveStrokeProbabilityLongCC{"
        + "p0=" + p0
        + ", halfMaxProbabilitySignalStrength=" + halfMaxProbabilitySignalStrength
        + ", transitionWidth=" + transitionWidth
        + ", i0Ka=" + i0Ka
        + ", deltaIKa=" + deltaIKa
        + "}";
  }

  /**
   * Creates an immutable copy of a {@link PositiveStrokeProbabilityLongCC} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable PositiveStrokeProbabilityLongCC instance
   */
  public static ImmutablePositiveStrokeProbabilityLongCC copyOf(PositiveStrokeProbabilityLongCC instance) {
    // Null is not an instance, so it reaches Builder.from and throws NullPointerException there.
    if (instance instanceof ImmutablePositiveStrokeProbabilityLongCC) {
      return (ImmutablePositiveStrokeProbabilityLongCC) instance;
    }
    return ImmutablePositiveStrokeProbabilityLongCC.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutablePositiveStrokeProbabilityLongCC ImmutablePositiveStrokeProbabilityLongCC}.
   * <pre>
   * ImmutablePositiveStrokeProbabilityLongCC.builder()
   *    .p0(double) // required {@link PositiveStrokeProbabilityLongCC#getP0() p0}
   *    .halfMaxProbabilitySignalStrength(com.landetia.ltg.common.dto.units.SourceSignalStrength) // required {@link PositiveStrokeProbabilityLongCC#getHalfMaxProbabilitySignalStrength() halfMaxProbabilitySignalStrength}
   *    .transitionWidth(com.landetia.ltg.common.dto.units.SourceSignalStrength) // required {@link PositiveStrokeProbabilityLongCC#getTransitionWidth() transitionWidth}
   *    .build();
   * </pre>
   * @return A new ImmutablePositiveStrokeProbabilityLongCC builder
   */
  public static ImmutablePositiveStrokeProbabilityLongCC.Builder builder() {
    return new ImmutablePositiveStrokeProbabilityLongCC.Builder();
  }

  /**
   * Builds instances of type {@link ImmutablePositiveStrokeProbabilityLongCC ImmutablePositiveStrokeProbabilityLongCC}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static final class Builder {
    private static final long INIT_BIT_P0 = 0x1L;
    private static final long INIT_BIT_HALF_MAX_PROBABILITY_SIGNAL_STRENGTH = 0x2L;
    private static final long INIT_BIT_TRANSITION_WIDTH = 0x4L;
    /**
     * Bits 0x1, 0x2 and 0x4 mark unset required attributes. Setters clear them and build requires
     * zero. Setting only p0 leaves 0x6, naming the two signal strengths.
     */
    private long initBits = 0x7L;

    private double p0;
    private @Nullable SourceSignalStrength halfMaxProbabilitySignalStrength;
    private @Nullable SourceSignalStrength transitionWidth;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code StrokeLogitProbabilityCC} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * Collection elements and entries will be added, not replaced.
     * @param instance The instance from which to copy values
     * @return {@code this} Builder, enabling method chaining
     */
    public final Builder from(StrokeLogitProbabilityCC instance) {
      Objects.requireNonNull(instance, "instance");
      from((Object) instance);
      return this;
    }

    /**
     * Fill a builder with attribute values from the provided {@code PositiveStrokeProbabilityLongCC} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * Collection elements and entries will be added, not replaced.
     * @param instance The instance from which to copy values
     * @return {@code this} Builder, enabling method chaining
     */
    public final Builder from(PositiveStrokeProbabilityLongCC instance) {
      Objects.requireNonNull(instance, "instance");
      from((Object) instance);
      return this;
    }

    /**
     * Common body of both public from overloads. It copies only from a StrokeLogitProbabilityCC
     * and uses the setters, so bits are cleared and nulls rejected.
     */
    private void from(Object object) {
      if (object instanceof StrokeLogitProbabilityCC) {
        StrokeLogitProbabilityCC instance = (StrokeLogitProbabilityCC) object;
        p0(instance.getP0());
        halfMaxProbabilitySignalStrength(instance.getHalfMaxProbabilitySignalStrength());
        transitionWidth(instance.getTransitionWidth());
      }
    }

    /**
     * Initializes the value for the {@link PositiveStrokeProbabilityLongCC#getP0() p0} attribute.
     * @param p0 The value for p0 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder p0(double p0) {
      // A repeated call replaces the earlier value.
      this.p0 = p0;
      initBits &= ~INIT_BIT_P0;
      return this;
    }

    /**
     * Initializes the value for the {@link PositiveStrokeProbabilityLongCC#getHalfMaxProbabilitySignalStrength() halfMaxProbabilitySignalStrength} attribute.
     * @param halfMaxProbabilitySignalStrength The value for halfMaxProbabilitySignalStrength 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder halfMaxProbabilitySignalStrength(SourceSignalStrength halfMaxProbabilitySignalStrength) {
      this.halfMaxProbabilitySignalStrength = Objects.requireNonNull(halfMaxProbabilitySignalStrength, "halfMaxProbabilitySignalStrength");
      initBits &= ~INIT_BIT_HALF_MAX_PROBABILITY_SIGNAL_STRENGTH;
      return this;
    }

    /**
     * Initializes the value for the {@link PositiveStrokeProbabilityLongCC#getTransitionWidth() transitionWidth} attribute.
     * @param transitionWidth The value for transitionWidth 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder transitionWidth(SourceSignalStrength transitionWidth) {
      this.transitionWidth = Objects.requireNonNull(transitionWidth, "transitionWidth");
      initBits &= ~INIT_BIT_TRANSITION_WIDTH;
      return this;
    }

    /**
     * Builds a new {@link ImmutablePositiveStrokeProbabilityLongCC ImmutablePositiveStrokeProbabilityLongCC}.
     * @return An immutable instance of PositiveStrokeProbabilityLongCC
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutablePositiveStrokeProbabilityLongCC build() {
      // Past this check both nullable reference fields are guaranteed to be non-null.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutablePositiveStrokeProbabilityLongCC(
          p0, 
          halfMaxProbabilitySignalStrength, 
          transitionWidth);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      // Missing attributes are reported in declaration order.
      if ((initBits & INIT_BIT_P0) != 0) attributes.add("p0");
      if ((initBits & INIT_BIT_HALF_MAX_PROBABILITY_SIGNAL_STRENGTH) != 0) attributes.add("halfMaxProbabilitySignalStrength");
      if ((initBits & INIT_BIT_TRANSITION_WIDTH) != 0) attributes.add("transitionWidth");
      return "Cannot build PositiveStrokeProbabilityLongCC, some of required attributes are not set " + attributes;
    }
  }
}
