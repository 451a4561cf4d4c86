package com.landetia.ltg.common.calc.strikeptcalc;

import com.landetia.ltg.common.calc.strikeptcalc.impulsedmg.StrikeImpulseDamageFunction;
import com.landetia.ltg.common.calc.strikeptcalc.probcc.StrikePointProbabilityCC;
import com.landetia.ltg.common.calc.util.NormalDistribution;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Immutable implementation of {@link StrikePointDamageInfoConfiguration}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableStrikePointDamageInfoConfiguration.builder()}.
 */
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@Immutable
public final class ImmutableStrikePointDamageInfoConfiguration
    implements StrikePointDamageInfoConfiguration {
  // All five reference fields are non-null in every instance. The builder rejects null, and build
  // refuses to run until all five are set. equals, hashCode and the with methods depend on this
  // and dereference the fields without checks.
  private final boolean isEnabled;
  private final StrikeImpulseDamageFunction impulseChargeDamagePotentialFunction;
  private final NormalDistribution impulseChargeLogDistribution;
  private final StrikeImpulseDamageFunction impulseSpecificEnergyDamagePotentialFunction;
  private final NormalDistribution impulseSpecificEnergyLogDistribution;
  private final StrikePointProbabilityCC probabilityLongCCFunction;

  // Copies builder state without checks, because build has already verified that every required
  // attribute was set.
  private ImmutableStrikePointDamageInfoConfiguration(Builder builder) {
    this.impulseChargeDamagePotentialFunction = builder.impulseChargeDamagePotentialFunction;
    this.impulseChargeLogDistribution = builder.impulseChargeLogDistribution;
    this.impulseSpecificEnergyDamagePotentialFunction = builder.impulseSpecificEnergyDamagePotentialFunction;
    this.impulseSpecificEnergyLogDistribution = builder.impulseSpecificEnergyLogDistribution;
    this.probabilityLongCCFunction = builder.probabilityLongCCFunction;
    // When isEnabled was never called on the builder, the interface's default is used instead of
    // the builder field's untouched false. An unset flag and one set explicitly to the default
    // value therefore give equal objects.
    this.isEnabled = builder.isEnabledIsSet()
        ? builder.isEnabled
        : StrikePointDamageInfoConfiguration.super.isEnabled();
  }

  // Used by the with methods. It does no null checks, so every caller must pass values already
  // known to be non-null.
  private ImmutableStrikePointDamageInfoConfiguration(
      boolean isEnabled,
      StrikeImpulseDamageFunction impulseChargeDamagePotentialFunction,
      NormalDistribution impulseChargeLogDistribution,
      StrikeImpulseDamageFunction impulseSpecificEnergyDamagePotentialFunction,
      NormalDistribution impulseSpecificEnergyLogDistribution,
      StrikePointProbabilityCC probabilityLongCCFunction) {
    this.isEnabled = isEnabled;
    this.impulseChargeDamagePotentialFunction = impulseChargeDamagePotentialFunction;
    this.impulseChargeLogDistribution = impulseChargeLogDistribution;
    this.impulseSpecificEnergyDamagePotentialFunction = impulseSpecificEnergyDamagePotentialFunction;
    this.impulseSpecificEnergyLogDistribution = impulseSpecificEnergyLogDistribution;
    this.probabilityLongCCFunction = probabilityLongCCFunction;
  }

  /**
   * A flag for enabling and disabling the calculations
   * of the estimated properties of lightning damage
   * from ground strikes.
   * @return The value of the {@code isEnabled} attribute
   */
  @Override
  public boolean isEnabled() {
    return isEnabled;
  }

  /**
   * Function for calculating the damage potential of a strike based on the impulse
   * charge.
   * @return The value of the {@code impulseChargeDamagePotentialFunction} attribute
   */
  @Override
  public StrikeImpulseDamageFunction getImpulseChargeDamagePotentialFunction() {
    return impulseChargeDamagePotentialFunction;
  }

  /**
   * Log-normal distribution of the impulse charge.
   * @return The value of the {@code impulseChargeLogDistribution} attribute
   */
  @Override
  public NormalDistribution getImpulseChargeLogDistribution() {
    return impulseChargeLogDistribution;
  }

  /**
   * Function for calculating the damage potential of a strike based on the
   * impulse specific energy.
   * @return The value of the {@code impulseSpecificEnergyDamagePotentialFunction} attribute
   */
  @Override
  public StrikeImpulseDamageFunction getImpulseSpecificEnergyDamagePotentialFunction() {
    return impulseSpecificEnergyDamagePotentialFunction;
  }

  /**
   * Log-normal distribution of the impulse specific energy.
   * @return The value of the {@code impulseSpecificEnergyLogDistribution} attribute
   */
  @Override
  public NormalDistribution getImpulseSpecificEnergyLogDistribution() {
    return impulseSpecificEnergyLogDistribution;
  }

  /**
   * Function for calculating the long continuing current probability of a strike.
   * @return The value of the {@code probabilityLongCCFunction} attribute
   */
  @Override
  public StrikePointProbabilityCC getProbabilityLongCCFunction() {
    return probabilityLongCCFunction;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link StrikePointDamageInfoConfiguration#isEnabled() isEnabled} attribute.
   * A value strict bits equality used to compare attribute values.
   * @param value A new value for isEnabled
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableStrikePointDamageInfoConfiguration withIsEnabled(boolean value) {
    // Returns this for an unchanged flag instead of allocating. Callers must not rely on getting a
    // new instance.
    if (this.isEnabled == value) return this;
    return new ImmutableStrikePointDamageInfoConfiguration(
        value,
        this.impulseChargeDamagePotentialFunction,
        this.impulseChargeLogDistribution,
        this.impulseSpecificEnergyDamagePotentialFunction,
        this.impulseSpecificEnergyLogDistribution,
        this.probabilityLongCCFunction);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link StrikePointDamageInfoConfiguration#getImpulseChargeDamagePotentialFunction() impulseChargeDamagePotentialFunction} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for impulseChargeDamagePotentialFunction (can not be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableStrikePointDamageInfoConfiguration withImpulseChargeDamagePotentialFunction(StrikeImpulseDamageFunction value) {
    // The identity test runs before the null check, so passing the current value returns this. The
    // field is never null, so a null argument always falls through to requireNonNull and fails
    // with the attribute name as message. The other reference with methods follow the same order.
    if (this.impulseChargeDamagePotentialFunction == value) return this;
    StrikeImpulseDamageFunction newValue = Objects.requireNonNull(value, "impulseChargeDamagePotentialFunction");
    return new ImmutableStrikePointDamageInfoConfiguration(
        this.isEnabled,
        newValue,
        this.impulseChargeLogDistribution,
        this.impulseSpecificEnergyDamagePotentialFunction,
        this.impulseSpecificEnergyLogDistribution,
        this.probabilityLongCCFunction);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link StrikePointDamageInfoConfiguration#getImpulseChargeLogDistribution() impulseChargeLogDistribution} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for impulseChargeLogDistribution (can not be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableStrikePointDamageInfoConfiguration withImpulseChargeLogDistribution(NormalDistribution value) {
    if (this.impulseChargeLogDistribution == value) return this;
    NormalDistribution newValue = Objects.requireNonNull(value, "impulseChargeLogDistribution");
    return new ImmutableStrikePointDamageInfoConfiguration(
        this.isEnabled,
        this.impulseChargeDamagePotentialFunction,
        newValue,
        this.impulseSpecificEnergyDamagePotentialFunction,
        this.impulseSpecificEnergyLogDistribution,
        this.probabilityLongCCFunction);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link StrikePointDamageInfoConfiguration#getImpulseSpecificEnergyDamagePotentialFunction() impulseSpecificEnergyDamagePotentialFunction} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for impulseSpecificEnergyDamagePotentialFunction (can not be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableStrikePointDamageInfoConfiguration withImpulseSpecificEnergyDamagePotentialFunction(StrikeImpulseDamageFunction value) {
    if (this.impulseSpecificEnergyDamagePotentialFunction == value) return this;
    StrikeImpulseDamageFunction newValue = Objects.requireNonNull(value, "impulseSpecificEnergyDamagePotentialFunction");
    return new ImmutableStrikePointDamageInfoConfiguration(
        this.isEnabled,
        this.impulseChargeDamagePotentialFunction,
        this.impulseChargeLogDistribution,
        newValue,
        this.impulseSpecificEnergyLogDistribution,
        this.probabilityLongCCFunction);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link StrikePointDamageInfoConfiguration#getImpulseSpecificEnergyLogDistribution() impulseSpecificEnergyLogDistribution} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for impulseSpecificEnergyLogDistribution (can not be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableStrikePointDamageInfoConfiguration withImpulseSpecificEnergyLogDistribution(NormalDistribution value) {
    if (this.impulseSpecificEnergyLogDistribution == value) return this;
    NormalDistribution newValue = Objects.requireNonNull(value, "impulseSpecificEnergyLogDistribution");
    return new ImmutableStrikePointDamageInfoConfiguration(
        this.isEnabled,
        this.impulseChargeDamagePotentialFunction,
        this.impulseChargeLogDistribution,
        this.impulseSpecificEnergyDamagePotentialFunction,
        newValue,
        this.probabilityLongCCFunction);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link StrikePointDamageInfoConfiguration#getProbabilityLongCCFunction() probabilityLongCCFunction} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for probabilityLongCCFunction (can not be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableStrikePointDamageInfoConfiguration withProbabilityLongCCFunction(StrikePointProbabilityCC value) {
    if (this.probabilityLongCCFunction == value) return this;
    StrikePointProbabilityCC newValue = Objects.requireNonNull(value, "probabilityLongCCFunction");
    return new ImmutableStrikePointDamageInfoConfiguration(
        this.isEnabled,
        this.impulseChargeDamagePotentialFunction,
        this.impulseChargeLogDistribution,
        this.impulseSpecificEnergyDamagePotentialFunction,
        this.impulseSpecificEnergyLogDistribution,
        newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableStrikePointDamageInfoConfiguration} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    // Only instances of this class can be equal. Another implementation of
    // StrikePointDamageInfoConfiguration with the same values is not equal, so pass both sides
    // through copyOf before comparing.
    if (this == another) return true;
    return another instanceof ImmutableStrikePointDamageInfoConfiguration
        && equalTo((ImmutableStrikePointDamageInfoConfiguration) another);
  }

  private boolean equalTo(ImmutableStrikePointDamageInfoConfiguration another) {
    // Equality of the function and distribution attributes depends on those types' own equals. Any
    // attribute added here must also be added to hashCode.
    return isEnabled == another.isEnabled
        && impulseChargeDamagePotentialFunction.equals(another.impulseChargeDamagePotentialFunction)
        && impulseChargeLogDistribution.equals(another.impulseChargeLogDistribution)
        && impulseSpecificEnergyDamagePotentialFunction.equals(another.impulseSpecificEnergyDamagePotentialFunction)
        && impulseSpecificEnergyLogDistribution.equals(another.impulseSpecificEnergyLogDistribution)
        && probabilityLongCCFunction.equals(another.probabilityLongCCFunction);
  }

  /**
   * Computes a hash code from attributes: {@code isEnabled}, {@code impulseChargeDamagePotentialFunction}, {@code impulseChargeLogDistribution}, {@code impulseSpecificEnergyDamagePotentialFunction}, {@code impulseSpecificEnergyLogDistribution}, {@code probabilityLongCCFunction}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Each step computes h = h * 33 + x, starting from 5381, and int overflow wraps silently. For
    // example, with isEnabled true, Boolean.hashCode gives 1231, so after the first step h = 5381
    // * 33 + 1231 = 178804.
    int h = 5381;
    h += (h << 5) + Boolean.hashCode(isEnabled);
    h += (h << 5) + impulseChargeDamagePotentialFunction.hashCode();
    h += (h << 5) + impulseChargeLogDistribution.hashCode();
    h += (h << 5) + impulseSpecificEnergyDamagePotentialFunction.hashCode();
    h += (h << 5) + impulseSpecificEnergyLogDistribution.hashCode();
    h += (h << 5) + probabilityLongCCFunction.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code StrikePointDamageInfoConfiguration} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "StrikePointDamageInfoConfiguration{"
        + "isEnabled=" + isEnabled
        + ", impulseChargeDamagePotentialFunction=" + impulseChargeDamagePotentialFunction
        + ", impulseChargeLogDistribution=" + impulseChargeLogDistribution
        + ", impulseSpecificEnergyDamagePotentialFunction=" + impulseSpecificEnergyDamagePotentialFunction
        + ", impulseSpecificEnergyLogDistribution=" + impulseSpecificEnergyLogDistribution
        + ", probabilityLongCCFunction=" + probabilityLongCCFunction
        + "}";
  }

  /**
   * Creates an immutable copy of a {@link StrikePointDamageInfoConfiguration} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable StrikePointDamageInfoConfiguration instance
   */
  public static ImmutableStrikePointDamageInfoConfiguration copyOf(StrikePointDamageInfoConfiguration instance) {
    // An instance of this class is returned as is, not copied.
    if (instance instanceof ImmutableStrikePointDamageInfoConfiguration) {
      return (ImmutableStrikePointDamageInfoConfiguration) instance;
    }
    // from sets isEnabled explicitly, so the copy keeps the source's flag rather than the
    // interface default. A source whose getter returns null for any required attribute makes this
    // throw NullPointerException naming that attribute.
    return ImmutableStrikePointDamageInfoConfiguration.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableStrikePointDamageInfoConfiguration ImmutableStrikePointDamageInfoConfiguration}.
   * <pre>
   * ImmutableStrikePointDamageInfoConfiguration.builder()
   *    .isEnabled(boolean) // optional {@link StrikePointDamageInfoConfiguration#isEnabled() isEnabled}
   *    .impulseChargeDamagePotentialFunction(com.landetia.ltg.common.calc.strikeptcalc.impulsedmg.StrikeImpulseDamageFunction) // required {@link StrikePointDamageInfoConfiguration#getImpulseChargeDamagePotentialFunction() impulseChargeDamagePotentialFunction}
   *    .impulseChargeLogDistribution(com.landetia.ltg.common.calc.util.NormalDistribution) // required {@link StrikePointDamageInfoConfiguration#getImpulseChargeLogDistribution() impulseChargeLogDistribution}
   *    .impulseSpecificEnergyDamagePotentialFunction(com.landetia.ltg.common.calc.strikeptcalc.impulsedmg.StrikeImpulseDamageFunction) // required {@link StrikePointDamageInfoConfiguration#getImpulseSpecificEnergyDamagePotentialFunction() impulseSpecificEnergyDamagePotentialFunction}
   *    .impulseSpecificEnergyLogDistribution(com.landetia.ltg.common.calc.util.NormalDistribution) // required {@link StrikePointDamageInfoConfiguration#getImpulseSpecificEnergyLogDistribution() impulseSpecificEnergyLogDistribution}
   *    .probabilityLongCCFunction(com.landetia.ltg.common.calc.strikeptcalc.probcc.StrikePointProbabilityCC) // required {@link StrikePointDamageInfoConfiguration#getProbabilityLongCCFunction() probabilityLongCCFunction}
   *    .build();
   * </pre>
   * @return A new ImmutableStrikePointDamageInfoConfiguration builder
   */
  public static ImmutableStrikePointDamageInfoConfiguration.Builder builder() {
    return new ImmutableStrikePointDamageInfoConfiguration.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableStrikePointDamageInfoConfiguration ImmutableStrikePointDamageInfoConfiguration}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static final class Builder {
    /**
     * Each required attribute owns one bit in initBits. OPT_BIT_IS_ENABLED lives in the separate
     * optBits field, so its sharing the value 0x1 with the first required bit does not clash.
     */
    private static final long INIT_BIT_IMPULSE_CHARGE_DAMAGE_POTENTIAL_FUNCTION = 0x1L;
    private static final long INIT_BIT_IMPULSE_CHARGE_LOG_DISTRIBUTION = 0x2L;
    private static final long INIT_BIT_IMPULSE_SPECIFIC_ENERGY_DAMAGE_POTENTIAL_FUNCTION = 0x4L;
    private static final long INIT_BIT_IMPULSE_SPECIFIC_ENERGY_LOG_DISTRIBUTION = 0x8L;
    private static final long INIT_BIT_PROBABILITY_LONG_C_C_FUNCTION = 0x10L;
    private static final long OPT_BIT_IS_ENABLED = 0x1L;
    /**
     * 0x1f = 31 marks all five required attributes as missing. Each setter clears its bit, and
     * build needs the value to reach 0.
     */
    private long initBits = 0x1fL;
    private long optBits;

    private boolean isEnabled;
    private @Nullable StrikeImpulseDamageFunction impulseChargeDamagePotentialFunction;
    private @Nullable NormalDistribution impulseChargeLogDistribution;
    private @Nullable StrikeImpulseDamageFunction impulseSpecificEnergyDamagePotentialFunction;
    private @Nullable NormalDistribution impulseSpecificEnergyLogDistribution;
    private @Nullable StrikePointProbabilityCC probabilityLongCCFunction;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code StrikePointDamageInfoConfiguration} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(StrikePointDamageInfoConfiguration instance) {
      // Every attribute is overwritten, including ones already set on this builder, so values set
      // before calling from are discarded.
      Objects.requireNonNull(instance, "instance");
      isEnabled(instance.isEnabled());
      impulseChargeDamagePotentialFunction(instance.getImpulseChargeDamagePotentialFunction());
      impulseChargeLogDistribution(instance.getImpulseChargeLogDistribution());
      impulseSpecificEnergyDamagePotentialFunction(instance.getImpulseSpecificEnergyDamagePotentialFunction());
      impulseSpecificEnergyLogDistribution(instance.getImpulseSpecificEnergyLogDistribution());
      probabilityLongCCFunction(instance.getProbabilityLongCCFunction());
      return this;
    }

    /**
     * Initializes the value for the {@link StrikePointDamageInfoConfiguration#isEnabled() isEnabled} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link StrikePointDamageInfoConfiguration#isEnabled() isEnabled}.</em>
     * @param isEnabled The value for isEnabled 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder isEnabled(boolean isEnabled) {
      this.isEnabled = isEnabled;
      // Recording the bit distinguishes an explicit false from never set, which decides whether
      // the interface default applies.
      optBits |= OPT_BIT_IS_ENABLED;
      return this;
    }

    /**
     * Initializes the value for the {@link StrikePointDamageInfoConfiguration#getImpulseChargeDamagePotentialFunction() impulseChargeDamagePotentialFunction} attribute.
     * @param impulseChargeDamagePotentialFunction The value for impulseChargeDamagePotentialFunction 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder impulseChargeDamagePotentialFunction(StrikeImpulseDamageFunction impulseChargeDamagePotentialFunction) {
      this.impulseChargeDamagePotentialFunction = Objects.requireNonNull(impulseChargeDamagePotentialFunction, "impulseChargeDamagePotentialFunction");
      // Clearing an already cleared bit changes nothing, so calling a setter twice just keeps the
      // last value.
      initBits &= ~INIT_BIT_IMPULSE_CHARGE_DAMAGE_POTENTIAL_FUNCTION;
      return this;
    }

    /**
     * Initializes the value for the {@link StrikePointDamageInfoConfiguration#getImpulseChargeLogDistribution() impulseChargeLogDistribution} attribute.
     * @param impulseChargeLogDistribution The value for impulseChargeLogDistribution 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder impulseChargeLogDistribution(NormalDistribution impulseChargeLogDistribution) {
      this.impulseChargeLogDistribution = Objects.requireNonNull(impulseChargeLogDistribution, "impulseChargeLogDistribution");
      initBits &= ~INIT_BIT_IMPULSE_CHARGE_LOG_DISTRIBUTION;
      return this;
    }

    /**
     * Initializes the value for the {@link StrikePointDamageInfoConfiguration#getImpulseSpecificEnergyDamagePotentialFunction() impulseSpecificEnergyDamagePotentialFunction} attribute.
     * @param impulseSpecificEnergyDamagePotentialFunction The value for impulseSpecificEnergyDamagePotentialFunction 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder impulseSpecificEnergyDamagePotentialFunction(StrikeImpulseDamageFunction impulseSpecificEnergyDamagePotentialFunction) {
      this.impulseSpecificEnergyDamagePotentialFunction = Objects.requireNonNull(impulseSpecificEnergyDamagePotentialFunction, "impulseSpecificEnergyDamagePotentialFunction");
      initBits &= ~INIT_BIT_IMPULSE_SPECIFIC_ENERGY_DAMAGE_POTENTIAL_FUNCTION;
      return this;
    }

    /**
     * Initializes the value for the {@link StrikePointDamageInfoConfiguration#getImpulseSpecificEnergyLogDistribution() impulseSpecificEnergyLogDistribution} attribute.
     * @param impulseSpecificEnergyLogDistribution The value for impulseSpecificEnergyLogDistribution 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder impulseSpecificEnergyLogDistribution(NormalDistribution impulseSpecificEnergyLogDistribution) {
      this.impulseSpecificEnergyLogDistribution = Objects.requireNonNull(impulseSpecificEnergyLogDistribution, "impulseSpecificEnergyLogDistribution");
      initBits &= ~INIT_BIT_IMPULSE_SPECIFIC_ENERGY_LOG_DISTRIBUTION;
      return this;
    }

    /**
     * Initializes the value for the {@link StrikePointDamageInfoConfiguration#getProbabilityLongCCFunction() probabilityLongCCFunction} attribute.
     * @param probabilityLongCCFunction The value for probabilityLongCCFunction 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder probabilityLongCCFunction(StrikePointProbabilityCC probabilityLongCCFunction) {
      this.probabilityLongCCFunction = Objects.requireNonNull(probabilityLongCCFunction, "probabilityLongCCFunction");
      initBits &= ~INIT_BIT_PROBABILITY_LONG_C_C_FUNCTION;
      return this;
    }

    /**
     * Builds a new {@link ImmutableStrikePointDamageInfoConfiguration ImmutableStrikePointDamageInfoConfiguration}.
     * @return An immutable instance of StrikePointDamageInfoConfiguration
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableStrikePointDamageInfoConfiguration build() {
      // For example, with only the two impulse charge attributes set, initBits is 0x1c and the
      // message lists the remaining three.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableStrikePointDamageInfoConfiguration(this);
    }

    private boolean isEnabledIsSet() {
      return (optBits & OPT_BIT_IS_ENABLED) != 0;
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      // Missing names are listed in this fixed order, regardless of the order the setters were
      // called.
      if ((initBits & INIT_BIT_IMPULSE_CHARGE_DAMAGE_POTENTIAL_FUNCTION) != 0) attributes.add("impulseChargeDamagePotentialFunction");
      if ((initBits & INIT_BIT_IMPULSE_CHARGE_LOG_DISTRIBUTION) != 0) attributes.add("impulseChargeLogDistribution");
      if ((initBits & INIT_BIT_IMPULSE_SPECIFIC_ENERGY_DAMAGE_POTENTIAL_FUNCTION) != 0) attributes.add("impulseSpecificEnergyDamagePotentialFunction");
      if ((initBits & INIT_BIT_IMPULSE_SPECIFIC_ENERGY_LOG_DISTRIBUTION) != 0) attributes.add("impulseSpecificEnergyLogDistribution");
      if ((initBits & INIT_BIT_PROBABILITY_LONG_C_C_FUNCTION) != 0) attributes.add("probabilityLongCCFunction");
      return "Cannot build StrikePointDamageInfoConfiguration, some of required attributes are not set " + attributes;
    }
  }
}
