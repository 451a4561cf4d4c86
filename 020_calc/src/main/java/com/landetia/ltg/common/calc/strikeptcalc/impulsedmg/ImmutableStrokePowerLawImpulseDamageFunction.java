package com.landetia.ltg.common.calc.strikeptcalc.impulsedmg;

import com.landetia.ltg.common.dto.units.SourceSignalStrength;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Immutable implementation of {@link StrokePowerLawImpulseDamageFunction}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableStrokePowerLawImpulseDamageFunction.builder()}.
 * Use the static factory method to create immutable instances:
 * {@code ImmutableStrokePowerLawImpulseDamageFunction.copyOf(instance)}
 * @see StrokePowerLawImpulseDamageFunction
 */
@ParametersAreNonnullByDefault
@SuppressWarnings({"all"})
@Immutable
public final class ImmutableStrokePowerLawImpulseDamageFunction implements StrokePowerLawImpulseDamageFunction {
  // All attribute values are fixed at construction. The two kA fields hold values derived from
  // minSignal and maxSignal, computed once in the constructor.
  private final double paramA;
  private final double paramB;
  private final SourceSignalStrength minSignal;
  private final SourceSignalStrength maxSignal;
  private final double minSignalStrengthKa;
  private final double maxSignalStrengthKa;

  // Reached only from build() and the with-methods, which have already rejected a null minSignal
  // or maxSignal.
  private ImmutableStrokePowerLawImpulseDamageFunction(
      double paramA,
      double paramB,
      SourceSignalStrength minSignal,
      SourceSignalStrength maxSignal) {
    this.paramA = paramA;
    this.paramB = paramB;
    // minSignal and maxSignal must be assigned before the derived values below. The interface
    // defaults read them through the getters, so computing the kA values first would dereference
    // null.
    this.minSignal = minSignal;
    this.maxSignal = maxSignal;
    this.minSignalStrengthKa = initShim.getMinSignalStrengthKa();
    this.maxSignalStrengthKa = initShim.getMaxSignalStrengthKa();
    // Clearing the shim switches the kA getters from the shim to the final fields, so after
    // construction nothing is recomputed.
    this.initShim = null;
  }

  private static final int STAGE_INITIALIZING = -1;
  private static final int STAGE_UNINITIALIZED = 0;
  private static final int STAGE_INITIALIZED = 1;
  // Non-null only while the constructor runs. The kA getters consult it while it is set and read
  // the fields once it is null.
  private transient volatile InitShim initShim = new InitShim();

  // Computes each derived value at most once and tracks a stage per attribute. An initializer that
  // asks for itself, directly or through the other derived getter, is reported as a cycle instead
  // of recursing endlessly.
  private final class InitShim {
    private double minSignalStrengthKa;
    private int minSignalStrengthKaBuildStage = STAGE_UNINITIALIZED;
    private double maxSignalStrengthKa;
    private int maxSignalStrengthKaBuildStage = STAGE_UNINITIALIZED;

    double getMinSignalStrengthKa() {
      if (minSignalStrengthKaBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (minSignalStrengthKaBuildStage == STAGE_UNINITIALIZED) {
        // Marked before the call so that a re-entrant request for the same attribute hits the
        // INITIALIZING check above and throws.
        minSignalStrengthKaBuildStage = STAGE_INITIALIZING;
        this.minSignalStrengthKa = ImmutableStrokePowerLawImpulseDamageFunction.this.getMinSignalStrengthKaInitialize();
        minSignalStrengthKaBuildStage = STAGE_INITIALIZED;
      }
      return this.minSignalStrengthKa;
    }

    double getMaxSignalStrengthKa() {
      if (maxSignalStrengthKaBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (maxSignalStrengthKaBuildStage == STAGE_UNINITIALIZED) {
        maxSignalStrengthKaBuildStage = STAGE_INITIALIZING;
        this.maxSignalStrengthKa = ImmutableStrokePowerLawImpulseDamageFunction.this.getMaxSignalStrengthKaInitialize();
        maxSignalStrengthKaBuildStage = STAGE_INITIALIZED;
      }
      return this.maxSignalStrengthKa;
    }

    /**
     * Lists every attribute caught mid-computation, e.g. "[minSignalStrengthKa]" when that
     * initializer re-entered itself.
     */
    private String formatInitCycleMessage() {
      List<String> attributes = new ArrayList<>();
      if (minSignalStrengthKaBuildStage == STAGE_INITIALIZING) attributes.add("minSignalStrengthKa");
      if (maxSignalStrengthKaBuildStage == STAGE_INITIALIZING) attributes.add("maxSignalStrengthKa");
      return "Cannot build StrokePowerLawImpulseDamageFunction, attribute initializers form cycle" + attributes;
    }
  }

  private double getMinSignalStrengthKaInitialize() {
    // Calls the interface default, which takes the absolute kA of the minSignal field. That field
    // must already be set.
    return StrokePowerLawImpulseDamageFunction.super.getMinSignalStrengthKa();
  }

  private double getMaxSignalStrengthKaInitialize() {
    return StrokePowerLawImpulseDamageFunction.super.getMaxSignalStrengthKa();
  }

  /**
   * @return The value of the {@code paramA} attribute
   */
  @Override
  public double getParamA() {
    return paramA;
  }

  /**
   * @return The value of the {@code paramB} attribute
   */
  @Override
  public double getParamB() {
    return paramB;
  }

  /**
   * @return The value of the {@code minSignal} attribute
   */
  @Override
  public SourceSignalStrength getMinSignal() {
    return minSignal;
  }

  /**
   * @return The value of the {@code maxSignal} attribute
   */
  @Override
  public SourceSignalStrength getMaxSignal() {
    return maxSignal;
  }

  /**
   * Derived from the absolute value of {@code minSignal}. A stroke signal below this minimum is treated as the
   * minimum.
   * @return the minimum signal strength parameter value, in kilo-Amperes.
   */
  @Override
  public double getMinSignalStrengthKa() {
    // The field is read once into a local so that the null check and the use see the same
    // reference.
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getMinSignalStrengthKa()
        : this.minSignalStrengthKa;
  }

  /**
   * Derived from the absolute value of {@code maxSignal}. A stroke signal above this maximum is treated as the
   * maximum.
   * @return the maximum signal strength parameter value, in kilo-Amperes.
   */
  @Override
  public double getMaxSignalStrengthKa() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getMaxSignalStrengthKa()
        : this.maxSignalStrengthKa;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link StrokePowerLawImpulseDamageFunction#getParamA() paramA} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for paramA
   * @return A modified copy or the {@code this} object
   */
  public final ImmutableStrokePowerLawImpulseDamageFunction withParamA(double value) {
    // Compares bit patterns: NaN matches NaN and returns this, while 0.0 and -0.0 differ and
    // produce a new copy.
    if (Double.doubleToLongBits(this.paramA) == Double.doubleToLongBits(value)) return this;
    return new ImmutableStrokePowerLawImpulseDamageFunction(value, this.paramB, this.minSignal, this.maxSignal);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link StrokePowerLawImpulseDamageFunction#getParamB() paramB} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for paramB
   * @return A modified copy or the {@code this} object
   */
  public final ImmutableStrokePowerLawImpulseDamageFunction withParamB(double value) {
    if (Double.doubleToLongBits(this.paramB) == Double.doubleToLongBits(value)) return this;
    return new ImmutableStrokePowerLawImpulseDamageFunction(this.paramA, value, this.minSignal, this.maxSignal);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link StrokePowerLawImpulseDamageFunction#getMinSignal() minSignal} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for minSignal
   * @return A modified copy or the {@code this} object
   */
  public final ImmutableStrokePowerLawImpulseDamageFunction withMinSignal(SourceSignalStrength value) {
    // This is an identity check only, so an equal but distinct SourceSignalStrength still yields a
    // new instance. It runs before the null check, so null throws NullPointerException
    // "minSignal".
    if (this.minSignal == value) return this;
    SourceSignalStrength newValue = Objects.requireNonNull(value, "minSignal");
    return new ImmutableStrokePowerLawImpulseDamageFunction(this.paramA, this.paramB, newValue, this.maxSignal);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link StrokePowerLawImpulseDamageFunction#getMaxSignal() maxSignal} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for maxSignal
   * @return A modified copy or the {@code this} object
   */
  public final ImmutableStrokePowerLawImpulseDamageFunction withMaxSignal(SourceSignalStrength value) {
    // Same rule as withMinSignal: the identity check comes first, then null is rejected with
    // "maxSignal".
    if (this.maxSignal == value) return this;
    SourceSignalStrength newValue = Objects.requireNonNull(value, "maxSignal");
    return new ImmutableStrokePowerLawImpulseDamageFunction(this.paramA, this.paramB, this.minSignal, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableStrokePowerLawImpulseDamageFunction} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableStrokePowerLawImpulseDamageFunction
        && equalTo((ImmutableStrokePowerLawImpulseDamageFunction) another);
  }

  private boolean equalTo(ImmutableStrokePowerLawImpulseDamageFunction another) {
    // Doubles are compared by bit pattern, consistent with the with-methods: NaN equals NaN, and
    // 0.0 differs from -0.0. The derived kA values take part as well.
    return Double.doubleToLongBits(paramA) == Double.doubleToLongBits(another.paramA)
        && Double.doubleToLongBits(paramB) == Double.doubleToLongBits(another.paramB)
        && minSignal.equals(another.minSignal)
        && maxSignal.equals(another.maxSignal)
        && Double.doubleToLongBits(minSignalStrengthKa) == Double.doubleToLongBits(another.minSignalStrengthKa)
        && Double.doubleToLongBits(maxSignalStrengthKa) == Double.doubleToLongBits(another.maxSignalStrengthKa);
  }

  /**
   * Computes a hash code from attributes: {@code paramA}, {@code paramB}, {@code minSignal}, {@code maxSignal}, {@code minSignalStrengthKa}, {@code maxSignalStrengthKa}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Each step computes h = h * 33 + field hash, starting from 5381. After paramA, h = 177573 +
    // Double.hashCode(paramA). Int overflow wraps silently.
    int h = 5381;
    h += (h << 5) + Double.hashCode(paramA);
    h += (h << 5) + Double.hashCode(paramB);
    h += (h << 5) + minSignal.hashCode();
    h += (h << 5) + maxSignal.hashCode();
    h += (h << 5) + Double.hashCode(minSignalStrengthKa);
    h += (h << 5) + Double.hashCode(maxSignalStrengthKa);
    return h;
  }

  /**
   * Prints the immutable value {@code StrokePowerLawImpulseDamageFunction} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "StrokePowerLawImpulseDamageFunction"
        + "{paramA=" + paramA
        + ", paramB=" + paramB
        + ", minSignal=" + minSignal
        + ", maxSignal=" + maxSignal
        + ", minSignalStrengthKa=" + minSignalStrengthKa
        + ", maxSignalStrengthKa=" + maxSignalStrengthKa
        + "}";
  }

  /**
   * Creates an immutable copy of a {@link StrokePowerLawImpulseDamageFunction} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable StrokePowerLawImpulseDamageFunction instance
   */
  public static ImmutableStrokePowerLawImpulseDamageFunction copyOf(StrokePowerLawImpulseDamageFunction instance) {
    // An instance that is already immutable is returned without copying. A null instance fails in
    // Builder.from with NullPointerException "instance".
    if (instance instanceof ImmutableStrokePowerLawImpulseDamageFunction) {
      return (ImmutableStrokePowerLawImpulseDamageFunction) instance;
    }
    return ImmutableStrokePowerLawImpulseDamageFunction.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableStrokePowerLawImpulseDamageFunction ImmutableStrokePowerLawImpulseDamageFunction}.
   * <pre>
   * ImmutableStrokePowerLawImpulseDamageFunction.builder()
   *    .paramA(double) // required {@link StrokePowerLawImpulseDamageFunction#getParamA() paramA}
   *    .paramB(double) // required {@link StrokePowerLawImpulseDamageFunction#getParamB() paramB}
   *    .minSignal(com.landetia.ltg.common.dto.units.SourceSignalStrength) // required {@link StrokePowerLawImpulseDamageFunction#getMinSignal() minSignal}
   *    .maxSignal(com.landetia.ltg.common.dto.units.SourceSignalStrength) // required {@link StrokePowerLawImpulseDamageFunction#getMaxSignal() maxSignal}
   *    .build();
   * </pre>
   * @return A new ImmutableStrokePowerLawImpulseDamageFunction builder
   */
  public static ImmutableStrokePowerLawImpulseDamageFunction.Builder builder() {
    return new ImmutableStrokePowerLawImpulseDamageFunction.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableStrokePowerLawImpulseDamageFunction ImmutableStrokePowerLawImpulseDamageFunction}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static final class Builder {
    private static final long INIT_BIT_PARAM_A = 0x1L;
    private static final long INIT_BIT_PARAM_B = 0x2L;
    private static final long INIT_BIT_MIN_SIGNAL = 0x4L;
    private static final long INIT_BIT_MAX_SIGNAL = 0x8L;
    /**
     * There is one bit per required attribute, and all four start set. Each setter clears its bit,
     * and build() requires every bit cleared. Calling a setter again overwrites the value, and the
     * bit stays cleared.
     */
    private long initBits = 0xfL;

    private double paramA;
    private double paramB;
    private @Nullable SourceSignalStrength minSignal;
    private @Nullable SourceSignalStrength maxSignal;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code StrokePowerLawImpulseDamageFunction} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(StrokePowerLawImpulseDamageFunction instance) {
      // Only the four regular attributes are copied; the new instance recomputes the derived kA
      // values. A null minSignal or maxSignal from the source fails in the setters below.
      Objects.requireNonNull(instance, "instance");
      paramA(instance.getParamA());
      paramB(instance.getParamB());
      minSignal(instance.getMinSignal());
      maxSignal(instance.getMaxSignal());
      return this;
    }

    /**
     * Initializes the value for the {@link StrokePowerLawImpulseDamageFunction#getParamA() paramA} attribute.
     * @param paramA The value for paramA 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder paramA(double paramA) {
      this.paramA = paramA;
      initBits &= ~INIT_BIT_PARAM_A;
      return this;
    }

    /**
     * Initializes the value for the {@link StrokePowerLawImpulseDamageFunction#getParamB() paramB} attribute.
     * @param paramB The value for paramB 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder paramB(double paramB) {
      this.paramB = paramB;
      initBits &= ~INIT_BIT_PARAM_B;
      return this;
    }

    /**
     * Initializes the value for the {@link StrokePowerLawImpulseDamageFunction#getMinSignal() minSignal} attribute.
     * @param minSignal The value for minSignal 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder minSignal(SourceSignalStrength minSignal) {
      this.minSignal = Objects.requireNonNull(minSignal, "minSignal");
      initBits &= ~INIT_BIT_MIN_SIGNAL;
      return this;
    }

    /**
     * Initializes the value for the {@link StrokePowerLawImpulseDamageFunction#getMaxSignal() maxSignal} attribute.
     * @param maxSignal The value for maxSignal 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder maxSignal(SourceSignalStrength maxSignal) {
      this.maxSignal = Objects.requireNonNull(maxSignal, "maxSignal");
      initBits &= ~INIT_BIT_MAX_SIGNAL;
      return this;
    }

    /**
     * Builds a new {@link ImmutableStrokePowerLawImpulseDamageFunction ImmutableStrokePowerLawImpulseDamageFunction}.
     * @return An immutable instance of StrokePowerLawImpulseDamageFunction
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableStrokePowerLawImpulseDamageFunction build() {
      // Any bit still set names a missing attribute. For example, initBits 0x5 means paramA and
      // minSignal were never given.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableStrokePowerLawImpulseDamageFunction(
          paramA,
          paramB,
          minSignal,
          maxSignal);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_PARAM_A) != 0) attributes.add("paramA");
      if ((initBits & INIT_BIT_PARAM_B) != 0) attributes.add("paramB");
      if ((initBits & INIT_BIT_MIN_SIGNAL) != 0) attributes.add("minSignal");
      if ((initBits & INIT_BIT_MAX_SIGNAL) != 0) attributes.add("maxSignal");
      return "Cannot build StrokePowerLawImpulseDamageFunction, some of required attributes are not set " + attributes;
    }
  }
}
