package com.landetia.ltg.common.dto.ld;

import com.landetia.ltg.common.dto.math.ErrorEllipse;

import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Value type for location quality figures in which every attribute is optional. Nothing is
 * validated, so an instance may have all attributes absent. Instances are created only through the
 * builder, copyOf and the with methods, and each with method leaves this instance untouched.
 */
@ParametersAreNonnullByDefault
@Immutable
public final class ImmutableLdLocationQuality implements LdLocationQuality {
  /**
   * A null field means the attribute is absent. The getters turn it into an empty Optional and
   * never return null.
   */
  private final @Nullable Integer dOF;
  private final @Nullable Integer numberSensorsUsed;
  private final @Nullable ErrorEllipse errEllipse;
  private final @Nullable Boolean isLocationBad;
  private final @Nullable Float chiSquare;
  private final @Nullable Boolean isAllDistant;
  private final @Nullable Boolean isLargeChiSquare;
  private final @Nullable Boolean isLargeEllipse;

  /**
   * Stores the arguments as given without checks, and any of them may be null.
   */
  private ImmutableLdLocationQuality(
      @Nullable Integer dOF,
      @Nullable Integer numberSensorsUsed,
      @Nullable ErrorEllipse errEllipse,
      @Nullable Boolean isLocationBad,
      @Nullable Float chiSquare,
      @Nullable Boolean isAllDistant,
      @Nullable Boolean isLargeChiSquare,
      @Nullable Boolean isLargeEllipse) {
    this.dOF = dOF;
    this.numberSensorsUsed = numberSensorsUsed;
    this.errEllipse = errEllipse;
    this.isLocationBad = isLocationBad;
    this.chiSquare = chiSquare;
    this.isAllDistant = isAllDistant;
    this.isLargeChiSquare = isLargeChiSquare;
    this.isLargeEllipse = isLargeEllipse;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Optional<Integer> getDOF() {
    return Optional.ofNullable(dOF);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Optional<Integer> getNumberSensorsUsed() {
    return Optional.ofNullable(numberSensorsUsed);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Optional<ErrorEllipse> getErrEllipse() {
    return Optional.ofNullable(errEllipse);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Optional<Boolean> isLocationBad() {
    return Optional.ofNullable(isLocationBad);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Optional<Float> getChiSquare() {
    return Optional.ofNullable(chiSquare);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Optional<Boolean> isAllDistant() {
    return Optional.ofNullable(isAllDistant);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Optional<Boolean> isLargeChiSquare() {
    return Optional.ofNullable(isLargeChiSquare);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Optional<Boolean> isLargeEllipse() {
    return Optional.ofNullable(isLargeEllipse);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link LdLocationQuality#getDOF() dOF} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value The value for dOF
   * @return A modified copy of {@code this} object
   */
  public final ImmutableLdLocationQuality withDOF(int value) {
    // The primitive is boxed so it can be compared with a field that may be null. Setting the
    // value already stored returns this, so an identity check on the result shows whether anything
    // changed.
    @Nullable Integer newValue = value;
    if (Objects.equals(this.dOF, newValue)) return this;
    return new ImmutableLdLocationQuality(
        newValue,
        this.numberSensorsUsed,
        this.errEllipse,
        this.isLocationBad,
        this.chiSquare,
        this.isAllDistant,
        this.isLargeChiSquare,
        this.isLargeEllipse);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link LdLocationQuality#getDOF() dOF} attribute.
   * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
   * @param optional An optional value for dOF
   * @return A modified copy of {@code this} object
   */
  public final ImmutableLdLocationQuality withDOF(Optional<Integer> optional) {
    // An empty optional clears the attribute. If the attribute is already absent or holds an equal
    // value, the same instance is returned. A null Optional throws a NullPointerException.
    @Nullable Integer value = optional.orElse(null);
    if (Objects.equals(this.dOF, value)) return this;
    return new ImmutableLdLocationQuality(
        value,
        this.numberSensorsUsed,
        this.errEllipse,
        this.isLocationBad,
        this.chiSquare,
        this.isAllDistant,
        this.isLargeChiSquare,
        this.isLargeEllipse);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link LdLocationQuality#getNumberSensorsUsed() numberSensorsUsed} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value The value for numberSensorsUsed
   * @return A modified copy of {@code this} object
   */
  public final ImmutableLdLocationQuality withNumberSensorsUsed(int value) {
    // As with withDOF, setting the count already stored returns this instead of a copy.
    @Nullable Integer newValue = value;
    if (Objects.equals(this.numberSensorsUsed, newValue)) return this;
    return new ImmutableLdLocationQuality(
        this.dOF,
        newValue,
        this.errEllipse,
        this.isLocationBad,
        this.chiSquare,
        this.isAllDistant,
        this.isLargeChiSquare,
        this.isLargeEllipse);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link LdLocationQuality#getNumberSensorsUsed() numberSensorsUsed} attribute.
   * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
   * @param optional An optional value for numberSensorsUsed
   * @return A modified copy of {@code this} object
   */
  public final ImmutableLdLocationQuality withNumberSensorsUsed(Optional<Integer> optional) {
    @Nullable Integer value = optional.orElse(null);
    if (Objects.equals(this.numberSensorsUsed, value)) return this;
    return new ImmutableLdLocationQuality(
        this.dOF,
        value,
        this.errEllipse,
        this.isLocationBad,
        this.chiSquare,
        this.isAllDistant,
        this.isLargeChiSquare,
        this.isLargeEllipse);
  }

  /**
   * Copy the current immutable object by setting a <i>NON-NULL</i> value for the {@link LdLocationQuality#getErrEllipse() errEllipse} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value The non-null value for errEllipse
   * @return A modified copy of {@code this} object
   */
  public final ImmutableLdLocationQuality withErrEllipse(ErrorEllipse value) {
    // Null is rejected with a NullPointerException naming errEllipse. Use the Optional overload to
    // clear the attribute.
    ErrorEllipse newValue = Objects.requireNonNull(value, "errEllipse");
    // This compares references, not equals, so an equal but distinct ellipse still produces a new
    // instance. equalTo, by contrast, compares ellipses with equals.
    if (this.errEllipse == newValue) return this;
    return new ImmutableLdLocationQuality(
        this.dOF,
        this.numberSensorsUsed,
        newValue,
        this.isLocationBad,
        this.chiSquare,
        this.isAllDistant,
        this.isLargeChiSquare,
        this.isLargeEllipse);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link LdLocationQuality#getErrEllipse() errEllipse} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param optional An optional value for errEllipse
   * @return A modified copy of {@code this} object
   */
  public final ImmutableLdLocationQuality withErrEllipse(Optional<? extends ErrorEllipse> optional) {
    ErrorEllipse value = optional.orElse(null);
    // An empty optional clears the ellipse. When the ellipse is already absent, null == null holds
    // and this is returned.
    if (this.errEllipse == value) return this;
    return new ImmutableLdLocationQuality(
        this.dOF,
        this.numberSensorsUsed,
        value,
        this.isLocationBad,
        this.chiSquare,
        this.isAllDistant,
        this.isLargeChiSquare,
        this.isLargeEllipse);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link LdLocationQuality#isLocationBad() isLocationBad} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value The value for isLocationBad
   * @return A modified copy of {@code this} object
   */
  public final ImmutableLdLocationQuality withIsLocationBad(boolean value) {
    // A primitive true or false always makes the attribute present. Only the Optional overload can
    // make it absent again.
    @Nullable Boolean newValue = value;
    if (Objects.equals(this.isLocationBad, newValue)) return this;
    return new ImmutableLdLocationQuality(
        this.dOF,
        this.numberSensorsUsed,
        this.errEllipse,
        newValue,
        this.chiSquare,
        this.isAllDistant,
        this.isLargeChiSquare,
        this.isLargeEllipse);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link LdLocationQuality#isLocationBad() isLocationBad} attribute.
   * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
   * @param optional An optional value for isLocationBad
   * @return A modified copy of {@code this} object
   */
  public final ImmutableLdLocationQuality withIsLocationBad(Optional<Boolean> optional) {
    @Nullable Boolean value = optional.orElse(null);
    if (Objects.equals(this.isLocationBad, value)) return this;
    return new ImmutableLdLocationQuality(
        this.dOF,
        this.numberSensorsUsed,
        this.errEllipse,
        value,
        this.chiSquare,
        this.isAllDistant,
        this.isLargeChiSquare,
        this.isLargeEllipse);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link LdLocationQuality#getChiSquare() chiSquare} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value The value for chiSquare
   * @return A modified copy of {@code this} object
   */
  public final ImmutableLdLocationQuality withChiSquare(float value) {
    @Nullable Float newValue = value;
    // Float.equals compares bit patterns. A NaN therefore counts as equal to a stored NaN and
    // returns this, while 0.0f and -0.0f count as different and produce a copy. equalTo and
    // hashCode follow the same rule.
    if (Objects.equals(this.chiSquare, newValue)) return this;
    return new ImmutableLdLocationQuality(
        this.dOF,
        this.numberSensorsUsed,
        this.errEllipse,
        this.isLocationBad,
        newValue,
        this.isAllDistant,
        this.isLargeChiSquare,
        this.isLargeEllipse);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link LdLocationQuality#getChiSquare() chiSquare} attribute.
   * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
   * @param optional An optional value for chiSquare
   * @return A modified copy of {@code this} object
   */
  public final ImmutableLdLocationQuality withChiSquare(Optional<Float> optional) {
    @Nullable Float value = optional.orElse(null);
    if (Objects.equals(this.chiSquare, value)) return this;
    return new ImmutableLdLocationQuality(
        this.dOF,
        this.numberSensorsUsed,
        this.errEllipse,
        this.isLocationBad,
        value,
        this.isAllDistant,
        this.isLargeChiSquare,
        this.isLargeEllipse);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link LdLocationQuality#isAllDistant() isAllDistant} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value The value for isAllDistant
   * @return A modified copy of {@code this} object
   */
  public final ImmutableLdLocationQuality withIsAllDistant(boolean value) {
    @Nullable Boolean newValue = value;
    if (Objects.equals(this.isAllDistant, newValue)) return this;
    return new ImmutableLdLocationQuality(
        this.dOF,
        this.numberSensorsUsed,
        this.errEllipse,
        this.isLocationBad,
        this.chiSquare,
        newValue,
        this.isLargeChiSquare,
        this.isLargeEllipse);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link LdLocationQuality#isAllDistant() isAllDistant} attribute.
   * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
   * @param optional An optional value for isAllDistant
   * @return A modified copy of {@code this} object
   */
  public final ImmutableLdLocationQuality withIsAllDistant(Optional<Boolean> optional) {
    @Nullable Boolean value = optional.orElse(null);
    if (Objects.equals(this.isAllDistant, value)) return this;
    return new ImmutableLdLocationQuality(
        this.dOF,
        this.numberSensorsUsed,
        this.errEllipse,
        this.isLocationBad,
        this.chiSquare,
        value,
        this.isLargeChiSquare,
        this.isLargeEllipse);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link LdLocationQuality#isLargeChiSquare() isLargeChiSquare} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value The value for isLargeChiSquare
   * @return A modified copy of {@code this} object
   */
  public final ImmutableLdLocationQuality withIsLargeChiSquare(boolean value) {
    @Nullable Boolean newValue = value;
    if (Objects.equals(this.isLargeChiSquare, newValue)) return this;
    return new ImmutableLdLocationQuality(
        this.dOF,
        this.numberSensorsUsed,
        this.errEllipse,
        this.isLocationBad,
        this.chiSquare,
        this.isAllDistant,
        newValue,
        this.isLargeEllipse);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link LdLocationQuality#isLargeChiSquare() isLargeChiSquare} attribute.
   * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
   * @param optional An optional value for isLargeChiSquare
   * @return A modified copy of {@code this} object
   */
  public final ImmutableLdLocationQuality withIsLargeChiSquare(Optional<Boolean> optional) {
    @Nullable Boolean value = optional.orElse(null);
    if (Objects.equals(this.isLargeChiSquare, value)) return this;
    return new ImmutableLdLocationQuality(
        this.dOF,
        this.numberSensorsUsed,
        this.errEllipse,
        this.isLocationBad,
        this.chiSquare,
        this.isAllDistant,
        value,
        this.isLargeEllipse);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link LdLocationQuality#isLargeEllipse() isLargeEllipse} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value The value for isLargeEllipse
   * @return A modified copy of {@code this} object
   */
  public final ImmutableLdLocationQuality withIsLargeEllipse(boolean value) {
    @Nullable Boolean newValue = value;
    if (Objects.equals(this.isLargeEllipse, newValue)) return this;
    return new ImmutableLdLocationQuality(
        this.dOF,
        this.numberSensorsUsed,
        this.errEllipse,
        this.isLocationBad,
        this.chiSquare,
        this.isAllDistant,
        this.isLargeChiSquare,
        newValue);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link LdLocationQuality#isLargeEllipse() isLargeEllipse} attribute.
   * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
   * @param optional An optional value for isLargeEllipse
   * @return A modified copy of {@code this} object
   */
  public final ImmutableLdLocationQuality withIsLargeEllipse(Optional<Boolean> optional) {
    @Nullable Boolean value = optional.orElse(null);
    if (Objects.equals(this.isLargeEllipse, value)) return this;
    return new ImmutableLdLocationQuality(
        this.dOF,
        this.numberSensorsUsed,
        this.errEllipse,
        this.isLocationBad,
        this.chiSquare,
        this.isAllDistant,
        this.isLargeChiSquare,
        value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableLdLocationQuality} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    // Only instances of this class can be equal. Another LdLocationQuality implementation holding
    // the same values is never equal, so pass it through copyOf before comparing. Because the
    // class is final, the check stays symmetric.
    return another instanceof ImmutableLdLocationQuality
        && equalTo((ImmutableLdLocationQuality) another);
  }

  private boolean equalTo(ImmutableLdLocationQuality another) {
    // Two absent attributes count as equal, and a present value never equals an absent one.
    return Objects.equals(dOF, another.dOF)
        && Objects.equals(numberSensorsUsed, another.numberSensorsUsed)
        && Objects.equals(errEllipse, another.errEllipse)
        && Objects.equals(isLocationBad, another.isLocationBad)
        && Objects.equals(chiSquare, another.chiSquare)
        && Objects.equals(isAllDistant, another.isAllDistant)
        && Objects.equals(isLargeChiSquare, another.isLargeChiSquare)
        && Objects.equals(isLargeEllipse, another.isLargeEllipse);
  }

  /**
   * Computes a hash code from attributes: {@code dOF}, {@code numberSensorsUsed}, {@code errEllipse}, {@code isLocationBad}, {@code chiSquare}, {@code isAllDistant}, {@code isLargeChiSquare}, {@code isLargeEllipse}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Each step computes h = h * 33 + fieldHash, because h + (h << 5) equals 33 * h, and int
    // overflow simply wraps. With every attribute absent each field hash is 0, so the first step
    // gives 5381 * 33 = 177573. The field order here changes the result. The field set must match
    // the one in equalTo so that equal instances hash alike.
    int h = 5381;
    h += (h << 5) + Objects.hashCode(dOF);
    h += (h << 5) + Objects.hashCode(numberSensorsUsed);
    h += (h << 5) + Objects.hashCode(errEllipse);
    h += (h << 5) + Objects.hashCode(isLocationBad);
    h += (h << 5) + Objects.hashCode(chiSquare);
    h += (h << 5) + Objects.hashCode(isAllDistant);
    h += (h << 5) + Objects.hashCode(isLargeChiSquare);
    h += (h << 5) + Objects.hashCode(isLargeEllipse);
    return h;
  }

  /**
   * Prints the immutable value {@code LdLocationQuality} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    // Absent attributes are left out entirely, so an instance with every attribute absent prints
    // as "LdLocationQuality{}".
    StringBuilder builder = new StringBuilder("LdLocationQuality{");
    if (dOF != null) {
      builder.append("dOF=").append(dOF);
    }
    if (numberSensorsUsed != null) {
      // The prefix "LdLocationQuality{" is 18 characters long, so a length above 18 means an
      // earlier attribute was already written and a separator is needed. If the prefix text is
      // renamed, this number must change in every check below.
      if (builder.length() > 18) builder.append(", ");
      builder.append("numberSensorsUsed=").append(numberSensorsUsed);
    }
    if (errEllipse != null) {
      if (builder.length() > 18) builder.append(", ");
      builder.append("errEllipse=").append(errEllipse);
    }
    if (isLocationBad != null) {
      if (builder.length() > 18) builder.append(", ");
      builder.append("isLocationBad=").append(isLocationBad);
    }
    if (chiSquare != null) {
      if (builder.length() > 18) builder.append(", ");
      builder.append("chiSquare=").append(chiSquare);
    }
    if (isAllDistant != null) {
      if (builder.length() > 18) builder.append(", ");
      builder.append("isAllDistant=").append(isAllDistant);
    }
    if (isLargeChiSquare != null) {
      if (builder.length() > 18) builder.append(", ");
      builder.append("isLargeChiSquare=").append(isLargeChiSquare);
    }
    if (isLargeEllipse != null) {
      if (builder.length() > 18) builder.append(", ");
      builder.append("isLargeEllipse=").append(isLargeEllipse);
    }
    return builder.append("}").toString();
  }

  /**
   * Creates an immutable copy of a {@link LdLocationQuality} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable LdLocationQuality instance
   */
  public static ImmutableLdLocationQuality copyOf(LdLocationQuality instance) {
    // Instances of this class are returned unchanged rather than copied, which holds because their
    // fields never change after construction. A null instance fails in from with a
    // NullPointerException naming "instance".
    if (instance instanceof ImmutableLdLocationQuality) {
      return (ImmutableLdLocationQuality) instance;
    }
    // Any other implementation is read once through each accessor, and its absent values stay
    // absent in the copy.
    return ImmutableLdLocationQuality.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableLdLocationQuality ImmutableLdLocationQuality}.
   * @return A new ImmutableLdLocationQuality builder
   */
  public static ImmutableLdLocationQuality.Builder builder() {
    return new ImmutableLdLocationQuality.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableLdLocationQuality ImmutableLdLocationQuality}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static final class Builder {
    /**
     * Builder fields start as null and no attribute is required, so build() with nothing set
     * yields an instance with every attribute absent.
     */
    private @Nullable Integer dOF;
    private @Nullable Integer numberSensorsUsed;
    private @Nullable ErrorEllipse errEllipse;
    private @Nullable Boolean isLocationBad;
    private @Nullable Float chiSquare;
    private @Nullable Boolean isAllDistant;
    private @Nullable Boolean isLargeChiSquare;
    private @Nullable Boolean isLargeEllipse;

    /**
     * Private so that builders are obtained only through builder().
     */
    private Builder() {
    }

     /**
     * Fill a builder with attribute values from the provided {@code LdLocationQuality} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(LdLocationQuality instance) {
      // Values from instance overwrite values already in this builder, but an absent value never
      // clears one. Calling from twice therefore merges the two sources, and the later call wins
      // where both are present.
      Objects.requireNonNull(instance, "instance");
      Optional<Integer> dOFOptional = instance.getDOF();
      // This presence check is what keeps an absent value from clearing the builder, since the
      // Optional setters themselves clear on empty.
      if (dOFOptional.isPresent()) {
        dOF(dOFOptional);
      }
      Optional<Integer> numberSensorsUsedOptional = instance.getNumberSensorsUsed();
      if (numberSensorsUsedOptional.isPresent()) {
        numberSensorsUsed(numberSensorsUsedOptional);
      }
      Optional<ErrorEllipse> errEllipseOptional = instance.getErrEllipse();
      if (errEllipseOptional.isPresent()) {
        errEllipse(errEllipseOptional);
      }
      Optional<Boolean> isLocationBadOptional = instance.isLocationBad();
      if (isLocationBadOptional.isPresent()) {
        isLocationBad(isLocationBadOptional);
      }
      Optional<Float> chiSquareOptional = instance.getChiSquare();
      if (chiSquareOptional.isPresent()) {
        chiSquare(chiSquareOptional);
      }
      Optional<Boolean> isAllDistantOptional = instance.isAllDistant();
      if (isAllDistantOptional.isPresent()) {
        isAllDistant(isAllDistantOptional);
      }
      Optional<Boolean> isLargeChiSquareOptional = instance.isLargeChiSquare();
      if (isLargeChiSquareOptional.isPresent()) {
        isLargeChiSquare(isLargeChiSquareOptional);
      }
      Optional<Boolean> isLargeEllipseOptional = instance.isLargeEllipse();
      if (isLargeEllipseOptional.isPresent()) {
        isLargeEllipse(isLargeEllipseOptional);
      }
      return this;
    }

    /**
     * Initializes the value for the {@link LdLocationQuality#getDOF() dOF} attribute.
     * @param dOF The value for dOF 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder dOF(int dOF) {
      this.dOF = dOF;
      return this;
    }

    /**
     * Initializes the optional value {@link LdLocationQuality#getDOF() dOF} to dOF.
     * @param dOF The value for dOF
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder dOF(Optional<Integer> dOF) {
      // An empty optional clears any value set earlier, unlike from, which skips absent values. A
      // null Optional throws a NullPointerException here.
      this.dOF = dOF.orElse(null);
      return this;
    }

    /**
     * Initializes the value for the {@link LdLocationQuality#getNumberSensorsUsed() numberSensorsUsed} attribute.
     * @param numberSensorsUsed The value for numberSensorsUsed 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder numberSensorsUsed(int numberSensorsUsed) {
      this.numberSensorsUsed = numberSensorsUsed;
      return this;
    }

    /**
     * Initializes the optional value {@link LdLocationQuality#getNumberSensorsUsed() numberSensorsUsed} to numberSensorsUsed.
     * @param numberSensorsUsed The value for numberSensorsUsed
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder numberSensorsUsed(Optional<Integer> numberSensorsUsed) {
      this.numberSensorsUsed = numberSensorsUsed.orElse(null);
      return this;
    }

    /**
     * Initializes the value for the {@link LdLocationQuality#getErrEllipse() errEllipse} attribute.
     * @param errEllipse The value for errEllipse 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder errEllipse(ErrorEllipse errEllipse) {
      // Null is rejected here. Clear the attribute through the Optional overload instead.
      this.errEllipse = Objects.requireNonNull(errEllipse, "errEllipse");
      return this;
    }

    /**
     * Initializes the optional value {@link LdLocationQuality#getErrEllipse() errEllipse} to errEllipse.
     * @param errEllipse The value for errEllipse
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder errEllipse(Optional<? extends ErrorEllipse> errEllipse) {
      // The ellipse reference is stored as given, so the builder and every instance built from it
      // share the same ErrorEllipse object.
      this.errEllipse = errEllipse.orElse(null);
      return this;
    }

    /**
     * Initializes the value for the {@link LdLocationQuality#isLocationBad() isLocationBad} attribute.
     * @param isLocationBad The value for isLocationBad 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder isLocationBad(boolean isLocationBad) {
      this.isLocationBad = isLocationBad;
      return this;
    }

    /**
     * Initializes the optional value {@link LdLocationQuality#isLocationBad() isLocationBad} to isLocationBad.
     * @param isLocationBad The value for isLocationBad
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder isLocationBad(Optional<Boolean> isLocationBad) {
      this.isLocationBad = isLocationBad.orElse(null);
      return this;
    }

    /**
     * Initializes the value for the {@link LdLocationQuality#getChiSquare() chiSquare} attribute.
     * @param chiSquare The value for chiSquare 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder chiSquare(float chiSquare) {
      this.chiSquare = chiSquare;
      return this;
    }

    /**
     * Initializes the optional value {@link LdLocationQuality#getChiSquare() chiSquare} to chiSquare.
     * @param chiSquare The value for chiSquare
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder chiSquare(Optional<Float> chiSquare) {
      this.chiSquare = chiSquare.orElse(null);
      return this;
    }

    /**
     * Initializes the value for the {@link LdLocationQuality#isAllDistant() isAllDistant} attribute.
     * @param isAllDistant The value for isAllDistant 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder isAllDistant(boolean isAllDistant) {
      this.isAllDistant = isAllDistant;
      return this;
    }

    /**
     * Initializes the optional value {@link LdLocationQuality#isAllDistant() isAllDistant} to isAllDistant.
     * @param isAllDistant The value for isAllDistant
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder isAllDistant(Optional<Boolean> isAllDistant) {
      this.isAllDistant = isAllDistant.orElse(null);
      return this;
    }

    /**
     * Initializes the value for the {@link LdLocationQuality#isLargeChiSquare() isLargeChiSquare} attribute.
     * @param isLargeChiSquare The value for isLargeChiSquare 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder isLargeChiSquare(boolean isLargeChiSquare) {
      this.isLargeChiSquare = isLargeChiSquare;
      return this;
    }

    /**
     * Initializes the optional value {@link LdLocationQuality#isLargeChiSquare() isLargeChiSquare} to isLargeChiSquare.
     * @param isLargeChiSquare The value for isLargeChiSquare
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder isLargeChiSquare(Optional<Boolean> isLargeChiSquare) {
      this.isLargeChiSquare = isLargeChiSquare.orElse(null);
      return this;
    }

    /**
     * Initializes the value for the {@link LdLocationQuality#isLargeEllipse() isLargeEllipse} attribute.
     * @param isLargeEllipse The value for isLargeEllipse 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder isLargeEllipse(boolean isLargeEllipse) {
      this.isLargeEllipse = isLargeEllipse;
      return this;
    }

    /**
     * Initializes the optional value {@link LdLocationQuality#isLargeEllipse() isLargeEllipse} to isLargeEllipse.
     * @param isLargeEllipse The value for isLargeEllipse
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder isLargeEllipse(Optional<Boolean> isLargeEllipse) {
      this.isLargeEllipse = isLargeEllipse.orElse(null);
      return this;
    }

    /**
     * Builds a new {@link ImmutableLdLocationQuality ImmutableLdLocationQuality}.
     * @return An immutable instance of LdLocationQuality
     */
    public ImmutableLdLocationQuality build() {
      // build() may be called more than once. Each call returns a new instance from the current
      // builder state, and later setter calls do not affect instances already built.
      return new ImmutableLdLocationQuality(
          dOF,
          numberSensorsUsed,
          errEllipse,
          isLocationBad,
          chiSquare,
          isAllDistant,
          isLargeChiSquare,
          isLargeEllipse);
    }
  }
}
