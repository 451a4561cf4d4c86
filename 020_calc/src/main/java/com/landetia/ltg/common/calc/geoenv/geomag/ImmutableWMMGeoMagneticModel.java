package com.landetia.ltg.common.calc.geoenv.geomag;

import com.landetia.ltg.common.dto.units.Distance;
import com.landetia.ltg.common.dto.units.TimeNanos;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.orekit.models.earth.GeoMagneticField;

/**
 * Value type for WMMGeoMagneticModel. All three fields are non-null after construction: the
 * builder and the with-methods reject null, and the builder constructor falls back to the
 * interface default altitude.
 */
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@Immutable
public final class ImmutableWMMGeoMagneticModel implements WMMGeoMagneticModel {
  private final GeoMagneticField model;
  private final TimeNanos epoch;
  private final Distance defaultAltitude;

  // Used only by Builder.build, after both required bits are cleared. When no altitude was set,
  // the interface default is taken, which is 80 km in the shown interface.
  private ImmutableWMMGeoMagneticModel(ImmutableWMMGeoMagneticModel.Builder builder) {
    this.model = builder.model;
    this.epoch = builder.epoch;
    this.defaultAltitude = builder.defaultAltitude != null
        ? builder.defaultAltitude
        : Objects.requireNonNull(WMMGeoMagneticModel.super.getDefaultAltitude(), "defaultAltitude");
  }

  // Performs no checks, so callers must pass non-null values. The with-methods use it and check
  // the one value they change themselves.
  private ImmutableWMMGeoMagneticModel(
      GeoMagneticField model,
      TimeNanos epoch,
      Distance defaultAltitude) {
    this.model = model;
    this.epoch = epoch;
    this.defaultAltitude = defaultAltitude;
  }

  /**
   * @return The value of the {@code model} attribute
   */
  @Override
  public GeoMagneticField getModel() {
    return model;
  }

  /**
   * @return The value of the {@code epoch} attribute
   */
  @Override
  public TimeNanos getEpoch() {
    return epoch;
  }

  /**
   * Default altitude is used if it is not specified by a particular call or
   * deeper configuration.
   * @return The value of the {@code defaultAltitude} attribute
   */
  @Override
  public Distance getDefaultAltitude() {
    return defaultAltitude;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link WMMGeoMagneticModel#getModel() model} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for model
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableWMMGeoMagneticModel withModel(GeoMagneticField value) {
    // Reference comparison only, so an equal but distinct object still produces a new copy. The
    // field is never null, so passing null always reaches requireNonNull and throws
    // NullPointerException; the other with-methods behave the same way.
    if (this.model == value) return this;
    GeoMagneticField newValue = Objects.requireNonNull(value, "model");
    return new ImmutableWMMGeoMagneticModel(newValue, this.epoch, this.defaultAltitude);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link WMMGeoMagneticModel#getEpoch() epoch} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for epoch
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableWMMGeoMagneticModel withEpoch(TimeNanos value) {
    if (this.epoch == value) return this;
    TimeNanos newValue = Objects.requireNonNull(value, "epoch");
    return new ImmutableWMMGeoMagneticModel(this.model, newValue, this.defaultAltitude);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link WMMGeoMagneticModel#getDefaultAltitude() defaultAltitude} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for defaultAltitude
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableWMMGeoMagneticModel withDefaultAltitude(Distance value) {
    if (this.defaultAltitude == value) return this;
    Distance newValue = Objects.requireNonNull(value, "defaultAltitude");
    return new ImmutableWMMGeoMagneticModel(this.model, this.epoch, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableWMMGeoMagneticModel} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableWMMGeoMagneticModel
        && equalTo((ImmutableWMMGeoMagneticModel) another);
  }

  private boolean equalTo(ImmutableWMMGeoMagneticModel another) {
    // Compares field by field using each field's own equals. No field is null here, because of the
    // checks at construction.
    return model.equals(another.model)
        && epoch.equals(another.epoch)
        && defaultAltitude.equals(another.defaultAltitude);
  }

  /**
   * Computes a hash code from attributes: {@code model}, {@code epoch}, {@code defaultAltitude}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Computes h = 33 * h + fieldHash for each field, starting from 5381, so the first step gives
    // 177573 plus the model's hash. Integer overflow wraps silently, which is harmless for a hash.
    int h = 5381;
    h += (h << 5) + model.hashCode();
    h += (h << 5) + epoch.hashCode();
    h += (h << 5) + defaultAltitude.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code WMMGeoMagneticModel} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "WMMGeoMagneticModel{"
        + "model=" + model
        + ", epoch=" + epoch
        + ", defaultAltitude=" + defaultAltitude
        + "}";
  }

  /**
   * Creates an immutable copy of a {@link WMMGeoMagneticModel} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable WMMGeoMagneticModel instance
   */
  public static ImmutableWMMGeoMagneticModel copyOf(WMMGeoMagneticModel instance) {
    // Instances of this class are shared, not copied. Other implementations are read through their
    // getters, so their default altitude becomes an explicit value.
    if (instance instanceof ImmutableWMMGeoMagneticModel) {
      return (ImmutableWMMGeoMagneticModel) instance;
    }
    return ImmutableWMMGeoMagneticModel.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableWMMGeoMagneticModel ImmutableWMMGeoMagneticModel}.
   * <pre>
   * ImmutableWMMGeoMagneticModel.builder()
   *    .model(org.orekit.models.earth.GeoMagneticField) // required {@link WMMGeoMagneticModel#getModel() model}
   *    .epoch(com.landetia.ltg.common.dto.units.TimeNanos) // required {@link WMMGeoMagneticModel#getEpoch() epoch}
   *    .defaultAltitude(com.landetia.ltg.common.dto.units.Distance) // optional {@link WMMGeoMagneticModel#getDefaultAltitude() defaultAltitude}
   *    .build();
   * </pre>
   * @return A new ImmutableWMMGeoMagneticModel builder
   */
  public static ImmutableWMMGeoMagneticModel.Builder builder() {
    return new ImmutableWMMGeoMagneticModel.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableWMMGeoMagneticModel ImmutableWMMGeoMagneticModel}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static final class Builder {
    /**
     * One bit per required attribute. initBits starts with both bits set and each setter clears
     * its own bit, so build fails until model and epoch are given. defaultAltitude has no bit
     * because it is optional.
     */
    private static final long INIT_BIT_MODEL = 0x1L;
    private static final long INIT_BIT_EPOCH = 0x2L;
    private long initBits = 0x3L;

    private @Nullable GeoMagneticField model;
    private @Nullable TimeNanos epoch;
    private @Nullable Distance defaultAltitude;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code WMMGeoMagneticModel} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(WMMGeoMagneticModel instance) {
      // Also copies the default altitude, so the result never falls back to the interface default
      // afterwards.
      Objects.requireNonNull(instance, "instance");
      model(instance.getModel());
      epoch(instance.getEpoch());
      defaultAltitude(instance.getDefaultAltitude());
      return this;
    }

    /**
     * Initializes the value for the {@link WMMGeoMagneticModel#getModel() model} attribute.
     * @param model The value for model 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder model(GeoMagneticField model) {
      // Setting a value twice keeps the last one, and the bit stays cleared.
      this.model = Objects.requireNonNull(model, "model");
      initBits &= ~INIT_BIT_MODEL;
      return this;
    }

    /**
     * Initializes the value for the {@link WMMGeoMagneticModel#getEpoch() epoch} attribute.
     * @param epoch The value for epoch 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder epoch(TimeNanos epoch) {
      this.epoch = Objects.requireNonNull(epoch, "epoch");
      initBits &= ~INIT_BIT_EPOCH;
      return this;
    }

    /**
     * Initializes the value for the {@link WMMGeoMagneticModel#getDefaultAltitude() defaultAltitude} attribute.
     * @param defaultAltitude The value for defaultAltitude
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder defaultAltitude(Distance defaultAltitude) {
      this.defaultAltitude = Objects.requireNonNull(defaultAltitude, "defaultAltitude");
      return this;
    }

    /**
     * Builds a new {@link ImmutableWMMGeoMagneticModel ImmutableWMMGeoMagneticModel}.
     * @return An immutable instance of WMMGeoMagneticModel
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableWMMGeoMagneticModel build() {
      // Throws IllegalStateException naming the missing attributes, for example "[model, epoch]"
      // on an empty builder.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableWMMGeoMagneticModel(this);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_MODEL) != 0) attributes.add("model");
      if ((initBits & INIT_BIT_EPOCH) != 0) attributes.add("epoch");
      return "Cannot build WMMGeoMagneticModel, some of required attributes are not set " + attributes;
    }
  }
}
