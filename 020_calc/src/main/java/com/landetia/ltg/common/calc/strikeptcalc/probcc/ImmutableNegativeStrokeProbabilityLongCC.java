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
 * Immutable implementation of {@link NegativeStrokeProbabilityLongCC}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableNegativeStrokeProbabilityLongCC.builder()}.
 */
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@Immutable
public final class ImmutableNegativeStrokeProbabilityLongCC
    implements NegativeStrokeProbabilityLongCC {
  private final double p0;
  private final SourceSignalStrength halfMaxProbabilitySignalStrength;
  private final SourceSignalStrength transitionWidth;
  private final double i0Ka;
  private final double deltaIKa;

  private ImmutableNegativeStrokeProbabilityLongCC(double p0, SourceSignalStrength halfMaxProbabilitySignalStrength, SourceSignalStrength transitionWidth) {
    this.p0 = p0;
    this.halfMaxProbabilitySignalStrength = halfMaxProbabilitySignalStrength;
    this.transitionWidth = transitionWidth;
    // The derived values are taken while initShim is still set. Default methods that call back
    // into getI0Ka or getDeltaIKa therefore reach the shim, not the unset final fields. The three
    // plain fields are assigned first because those defaults may read them.
    this.i0Ka = this.initShim.getI0Ka();
    this.deltaIKa = this.initShim.getDeltaIKa();
    // Clearing the shim switches both public getters to the final fields. Until this line runs
    // they compute through the shim.
    this.initShim = null;
  }

  private static final int STAGE_INITIALIZING = -1;
  private static final int STAGE_UNINITIALIZED = 0;
  private static final int STAGE_INITIALIZED = 1;
  // Non-null only while the constructor runs. Volatile so a reader sees either the shim or the
  // finished fields. Transient so it is never serialized.
  private transient volatile InitShim initShim = new InitShim();

  // Computes each derived attribute at most once during construction and detects initializers that
  // depend on each other.
  private final class InitShim {
    private int i0KaBuildStage = STAGE_UNINITIALIZED;
    private double i0Ka;

    double getI0Ka() {
      // Re-entry while this attribute is still being computed means the defaults call each other,
      // for example i0Ka needs deltaIKa, which needs i0Ka. This fails at once instead of recursing
      // until the stack overflows.
      if (i0KaBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (i0KaBuildStage == STAGE_UNINITIALIZED) {
        i0KaBuildStage = STAGE_INITIALIZING;
        this.i0Ka = ImmutableNegativeStrokeProbabilityLongCC.this.getI0KaInitialize();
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
        this.deltaIKa = ImmutableNegativeStrokeProbabilityLongCC.this.getDeltaIKaInitialize();
        deltaIKaBuildStage = STAGE_INITIALIZED;
      }
      return this.deltaIKa;
    }

    private String formatInitCycleMessage() {
      ArrayList<String> attributes = new ArrayList<>();
      if (i0KaBuildStage == STAGE_INITIALIZING) attributes.add("i0Ka");
      if (deltaIKaBuildStage == STAGE_INITIALIZING) attributes.add("deltaIKa");
      // Lists only the attributes caught mid-computation. The list text follows "cycle" with no
      // separator.
      return "Cannot build NegativeStrokeProbabilityLongCC, attribute initializers form cycle" + attributes;
    }
  }

  private double getI0KaInitialize() {
    // Calls the interface default directly. Calling getI0Ka here would go back through the shim
    // and report a cycle.
    return NegativeStrokeProbabilityLongCC.super.getI0Ka();
  }

  private double getDeltaIKaInitialize() {
    // Calls the interface default directly for the same reason as getI0KaInitialize.
    return NegativeStrokeProbabilityLongCC.super.getDeltaIKa();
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
    // The volatile field is read once so the null test and the call use the same reference.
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
   * Copy the current immutable object by setting a value for the {@link NegativeStrokeProbabilityLongCC#getP0() p0} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for p0
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableNegativeStrokeProbabilityLongCC withP0(double value) {
    // Bit comparison treats NaN as equal to NaN but 0.0 and -0.0 as different, so withP0(-0.0) on
    // p0 = 0.0 builds a new instance.
    if (Double.doubleToLongBits(this.p0) == Double.doubleToLongBits(value)) return this;
    // The new instance recomputes i0Ka and deltaIKa in its constructor.
    return new ImmutableNegativeStrokeProbabilityLongCC(value, this.halfMaxProbabilitySignalStrength, this.transitionWidth);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link NegativeStrokeProbabilityLongCC#getHalfMaxProbabilitySignalStrength() halfMaxProbabilitySignalStrength} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for halfMaxProbabilitySignalStrength
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableNegativeStrokeProbabilityLongCC withHalfMaxProbabilitySignalStrength(SourceSignalStrength value) {
    // The reference check comes before the null check. The field is never null, so a null argument
    // still reaches requireNonNull and throws NullPointerException. An equal but distinct value
    // still produces a copy.
    if (this.halfMaxProbabilitySignalStrength == value) return this;
    SourceSignalStrength newValue = Objects.requireNonNull(value, "halfMaxProbabilitySignalStrength");
    return new ImmutableNegativeStrokeProbabilityLongCC(this.p0, newValue, this.transitionWidth);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link NegativeStrokeProbabilityLongCC#getTransitionWidth() transitionWidth} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for transitionWidth
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableNegativeStrokeProbabilityLongCC withTransitionWidth(SourceSignalStrength value) {
    if (this.transitionWidth == value) return this;
    SourceSignalStrength newValue = Objects.requireNonNull(value, "transitionWidth");
    return new ImmutableNegativeStrokeProbabilityLongCC(this.p0, this.halfMaxProbabilitySignalStrength, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableNegativeStrokeProbabilityLongCC} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableNegativeStrokeProbabilityLongCC
        && equalTo((ImmutableNegativeStrokeProbabilityLongCC) another);
  }

  private boolean equalTo(ImmutableNegativeStrokeProbabilityLongCC another) {
    // The derived fields take part in equality. Doubles compare by bits, so NaN equals NaN and 0.0
    // differs from -0.0.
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
    // Each step is h * 33 + next, since h + (h << 5) equals 33h. With p0 = 0.0 the first step
    // gives 5381 * 33 + 0 = 177573. Int overflow wraps silently.
    int h = 5381;
    h += (h << 5) + Double.hashCode(p0);
    h += (h << 5) + halfMaxProbabilitySignalStrength.hashCode();
    h += (h << 5) + transitionWidth.hashCode();
    h += (h << 5) + Double.hashCode(i0Ka);
    h += (h << 5) + Double.hashCode(deltaIKa);
    return h;
  }

  /**
   * Prints the immutable value {@code NegativeStrokeProbabilityLongCC} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "NegativeStrokeProbabilityLongCC{"
        + "p0=" + p0
        + ", halfMaxProbabilitySignalStrength=" + halfMaxProbabilitySignalStrength
        + ", transitionWidth=" + transitionWidth
        + ", i0Ka=" + i0Ka
        + ", deltaIKa=" + deltaIKa
        + "}";
  }

  /**
   * Creates an immutable copy of a {@link NegativeStrokeProbabilityLongCC} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable NegativeStrokeProbabilityLongCC instance
   */
  public static ImmutableNegativeStrokeProbabilityLongCC copyOf(NegativeStrokeProbabilityLongCC instance) {
    // A null argument fails this test and then throws NullPointerException in Builder.from.
    if (instance instanceof ImmutableNegativeStrokeProbabilityLongCC) {
      return (ImmutableNegativeStrokeProbabilityLongCC) instance;
    }
    return ImmutableNegativeStrokeProbabilityLongCC.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableNegativeStrokeProbabilityLongCC ImmutableNegativeStrokeProbabilityLongCC}.
   * <pre>
   * ImmutableNegativeStrokeProbabilityLongCC.builder()
   *    .p0(double) // required {@link NegativeStrokeProbabilityLongCC#getP0() p0}
   *    .halfMaxProbabilitySignalStrength(com.landetia.ltg.common.dto.units.SourceSignalStrength) // required {@link NegativeStrokeProbabilityLongCC#getHalfMaxProbabilitySignalStrength() halfMaxProbabilitySignalStrength}
   *    .transitionWidth(com.landetia.ltg.common.dto.units.SourceSignalStrength) // required {@link NegativeStrokeProbabilityLongCC#getTransitionWidth() transitionWidth}
   *    .build();
   * </pre>
   * @return A new ImmutableNegativeStrokeProbabilityLongCC builder
   */
  public static ImmutableNegativeStrokeProbabilityLongCC.Builder builder() {
    return new ImmutableNegativeStrokeProbabilityLongCC.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableNegativeStrokeProbabilityLongCC ImmutableNegativeStrokeProbabilityLongCC}.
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
     * One bit per required attribute, with all three set at the start. Each setter clears its bit
     * and build demands zero. After only p0(...) the value is 0x6, and the error names
     * halfMaxProbabilitySignalStrength and transitionWidth.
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
     * Fill a builder with attribute values from the provided {@code NegativeStrokeProbabilityLongCC} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * Collection elements and entries will be added, not replaced.
     * @param instance The instance from which to copy values
     * @return {@code this} Builder, enabling method chaining
     */
    public final Builder from(NegativeStrokeProbabilityLongCC instance) {
      Objects.requireNonNull(instance, "instance");
      from((Object) instance);
      return this;
    }

    /**
     * Shared body for both public from overloads. It copies only when the argument is a
     * StrokeLogitProbabilityCC, going through the setters so the init bits are cleared and null
     * values are rejected.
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
     * Initializes the value for the {@link NegativeStrokeProbabilityLongCC#getP0() p0} attribute.
     * @param p0 The value for p0 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder p0(double p0) {
      // Calling a setter again overwrites the earlier value; the bit simply stays cleared.
      this.p0 = p0;
      initBits &= ~INIT_BIT_P0;
      return this;
    }

    /**
     * Initializes the value for the {@link NegativeStrokeProbabilityLongCC#getHalfMaxProbabilitySignalStrength() halfMaxProbabilitySignalStrength} attribute.
     * @param halfMaxProbabilitySignalStrength The value for halfMaxProbabilitySignalStrength 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder halfMaxProbabilitySignalStrength(SourceSignalStrength halfMaxProbabilitySignalStrength) {
      this.halfMaxProbabilitySignalStrength = Objects.requireNonNull(halfMaxProbabilitySignalStrength, "halfMaxProbabilitySignalStrength");
      initBits &= ~INIT_BIT_HALF_MAX_PROBABILITY_SIGNAL_STRENGTH;
      return this;
    }

    /**
     * Initializes the value for the {@link NegativeStrokeProbabilityLongCC#getTransitionWidth() transitionWidth} attribute.
     * @param transitionWidth The value for transitionWidth 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder transitionWidth(SourceSignalStrength transitionWidth) {
      this.transitionWidth = Objects.requireNonNull(transitionWidth, "transitionWidth");
      initBits &= ~INIT_BIT_TRANSITION_WIDTH;
      return this;
    }

    /**
     * Builds a new {@link ImmutableNegativeStrokeProbabilityLongCC ImmutableNegativeStrokeProbabilityLongCC}.
     * @return An immutable instance of NegativeStrokeProbabilityLongCC
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableNegativeStrokeProbabilityLongCC build() {
      // Passing this check guarantees both reference fields are non-null even though they are
      // declared nullable.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableNegativeStrokeProbabilityLongCC(
          p0, 
          halfMaxProbabilitySignalStrength, 
          transitionWidth);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      // Missing attributes are listed in declaration order.
      if ((initBits & INIT_BIT_P0) != 0) attributes.add("p0");
      if ((initBits & INIT_BIT_HALF_MAX_PROBABILITY_SIGNAL_STRENGTH) != 0) attributes.add("halfMaxProbabilitySignalStrength");
      if ((initBits & INIT_BIT_TRANSITION_WIDTH) != 0) attributes.add("transitionWidth");
      return "Cannot build NegativeStrokeProbabilityLongCC, some of required attributes are not set " + attributes;
    }
  }
}
