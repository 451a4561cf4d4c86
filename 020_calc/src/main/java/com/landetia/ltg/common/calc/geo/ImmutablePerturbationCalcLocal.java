package com.landetia.ltg.common.calc.geo;

import com.landetia.ltg.common.dto.units.GeoCoordinate;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Immutable implementation of {@link PerturbationCalcLocal}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutablePerturbationCalcLocal.builder()}.
 * Alternatively, instances can be created from the
 * {@code copyOf()} static factory method.
 */
@ParametersAreNonnullByDefault
@Immutable
public final class ImmutablePerturbationCalcLocal
    implements PerturbationCalcLocal
{

    /**
     * Derived values are computed once in the constructor from the interface defaults and stored
     * here. equals, hashCode and toString read these fields directly.
     */
    private final double cosLat;
    private final double normalizedRadiusCurvaturePrimeVertical;
    private final double radiusCurvaturePrimeVerticalKm;
    private final double radiusCurvaturePrimeMeridianKm;
    private final GeoCoordinate center;

    /**
     * center is assigned first because the shim getters below run the interface defaults on this
     * partly built instance, and those defaults can read getCenter().
     */
    private ImmutablePerturbationCalcLocal(GeoCoordinate center) {
      this.center = center;
      this.cosLat = this.initShim.getCosLat();
      this.normalizedRadiusCurvaturePrimeVertical = this.initShim.getNormalizedRadiusCurvaturePrimeVertical();
      this.radiusCurvaturePrimeVerticalKm = this.initShim.getRadiusCurvaturePrimeVerticalKm();
      this.radiusCurvaturePrimeMeridianKm = this.initShim.getRadiusCurvaturePrimeMeridianKm();
      // Clearing the shim switches the public getters to the stored final fields. Until this line,
      // any getter called during construction goes through the shim.
      this.initShim = null;
    }

    /**
     * Per-attribute build stage: UNINITIALIZED until first requested, INITIALIZING while its
     * default runs, INITIALIZED once the value is cached.
     */
    private static final int STAGE_INITIALIZING = -1;
    private static final int STAGE_UNINITIALIZED = 0;
    private static final int STAGE_INITIALIZED = 1;
    /**
     * Non-null only during construction. Volatile, so the null written at the end of the
     * constructor is seen by later reads.
     */
    private transient volatile InitShim initShim = new InitShim();

    /**
     * Caches each derived value during construction. A default that calls another derived getter
     * then gets the computed value instead of an unset field reading 0.0.
     */
    private final class InitShim {
      private int cosLatBuildStage = STAGE_UNINITIALIZED;
      private double cosLat;

      double getCosLat() {
        // Reaching this attribute again while its own initializer is still running means the
        // defaults depend on each other in a loop. Failing here stops endless recursion.
        if (cosLatBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
        if (cosLatBuildStage == STAGE_UNINITIALIZED) {
          cosLatBuildStage = STAGE_INITIALIZING;
          this.cosLat = ImmutablePerturbationCalcLocal.this.getCosLatInitialize();
          cosLatBuildStage = STAGE_INITIALIZED;
        }
        return this.cosLat;
      }

      private int normalizedRadiusCurvaturePrimeVerticalBuildStage = STAGE_UNINITIALIZED;
      private double normalizedRadiusCurvaturePrimeVertical;

      double getNormalizedRadiusCurvaturePrimeVertical() {
        if (normalizedRadiusCurvaturePrimeVerticalBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
        if (normalizedRadiusCurvaturePrimeVerticalBuildStage == STAGE_UNINITIALIZED) {
          normalizedRadiusCurvaturePrimeVerticalBuildStage = STAGE_INITIALIZING;
          this.normalizedRadiusCurvaturePrimeVertical = ImmutablePerturbationCalcLocal.this.getNormalizedRadiusCurvaturePrimeVerticalInitialize();
          normalizedRadiusCurvaturePrimeVerticalBuildStage = STAGE_INITIALIZED;
        }
        return this.normalizedRadiusCurvaturePrimeVertical;
      }

      private int radiusCurvaturePrimeVerticalKmBuildStage = STAGE_UNINITIALIZED;
      private double radiusCurvaturePrimeVerticalKm;

      double getRadiusCurvaturePrimeVerticalKm() {
        if (radiusCurvaturePrimeVerticalKmBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
        if (radiusCurvaturePrimeVerticalKmBuildStage == STAGE_UNINITIALIZED) {
          radiusCurvaturePrimeVerticalKmBuildStage = STAGE_INITIALIZING;
          this.radiusCurvaturePrimeVerticalKm = ImmutablePerturbationCalcLocal.this.getRadiusCurvaturePrimeVerticalKmInitialize();
          radiusCurvaturePrimeVerticalKmBuildStage = STAGE_INITIALIZED;
        }
        return this.radiusCurvaturePrimeVerticalKm;
      }

      private int radiusCurvaturePrimeMeridianKmBuildStage = STAGE_UNINITIALIZED;
      private double radiusCurvaturePrimeMeridianKm;

      double getRadiusCurvaturePrimeMeridianKm() {
        if (radiusCurvaturePrimeMeridianKmBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
        if (radiusCurvaturePrimeMeridianKmBuildStage == STAGE_UNINITIALIZED) {
          radiusCurvaturePrimeMeridianKmBuildStage = STAGE_INITIALIZING;
          this.radiusCurvaturePrimeMeridianKm = ImmutablePerturbationCalcLocal.this.getRadiusCurvaturePrimeMeridianKmInitialize();
          radiusCurvaturePrimeMeridianKmBuildStage = STAGE_INITIALIZED;
        }
        return this.radiusCurvaturePrimeMeridianKm;
      }

      /**
       * Lists every attribute that is still mid-initialization, which are the ones forming the
       * cycle.
       */
      private String formatInitCycleMessage() {
        List<String> attributes = new ArrayList<>();
        if (cosLatBuildStage == STAGE_INITIALIZING) attributes.add("cosLat");
        if (normalizedRadiusCurvaturePrimeVerticalBuildStage == STAGE_INITIALIZING) attributes.add("normalizedRadiusCurvaturePrimeVertical");
        if (radiusCurvaturePrimeVerticalKmBuildStage == STAGE_INITIALIZING) attributes.add("radiusCurvaturePrimeVerticalKm");
        if (radiusCurvaturePrimeMeridianKmBuildStage == STAGE_INITIALIZING) attributes.add("radiusCurvaturePrimeMeridianKm");
        return "Cannot build PerturbationCalcLocal, attribute initializers form cycle" + attributes;
      }
    }

    /**
     * Calls the interface default directly. The override in this class would route back to the
     * shim.
     */
    private double getCosLatInitialize() {
      return PerturbationCalcLocal.super.getCosLat();
    }

    private double getNormalizedRadiusCurvaturePrimeVerticalInitialize() {
      return PerturbationCalcLocal.super.getNormalizedRadiusCurvaturePrimeVertical();
    }

    private double getRadiusCurvaturePrimeVerticalKmInitialize() {
      return PerturbationCalcLocal.super.getRadiusCurvaturePrimeVerticalKm();
    }

    private double getRadiusCurvaturePrimeMeridianKmInitialize() {
      return PerturbationCalcLocal.super.getRadiusCurvaturePrimeMeridianKm();
    }

    /**
     * @return The value of the {@code cosLat} attribute
     */
    @Override
    public double getCosLat() {
      // The volatile field is read once, so the null check and the use see the same reference.
      InitShim shim = this.initShim;
      return shim != null
          ? shim.getCosLat()
          : this.cosLat;
    }

    /**
     * @return The value of the {@code normalizedRadiusCurvaturePrimeVertical} attribute
     */
    @Override
    public double getNormalizedRadiusCurvaturePrimeVertical() {
      InitShim shim = this.initShim;
      return shim != null
          ? shim.getNormalizedRadiusCurvaturePrimeVertical()
          : this.normalizedRadiusCurvaturePrimeVertical;
    }

    /**
     * @return The value of the {@code radiusCurvaturePrimeVerticalKm} attribute
     */
    @Override
    public double getRadiusCurvaturePrimeVerticalKm() {
      InitShim shim = this.initShim;
      return shim != null
          ? shim.getRadiusCurvaturePrimeVerticalKm()
          : this.radiusCurvaturePrimeVerticalKm;
    }

    /**
     * @return The value of the {@code radiusCurvaturePrimeMeridianKm} attribute
     */
    @Override
    public double getRadiusCurvaturePrimeMeridianKm() {
      InitShim shim = this.initShim;
      return shim != null
          ? shim.getRadiusCurvaturePrimeMeridianKm()
          : this.radiusCurvaturePrimeMeridianKm;
    }

    /**
     * @return The value of the {@code center} attribute
     */
    @Override
    public GeoCoordinate getCenter() {
      return center;
    }

    /**
     * Copy the current immutable object by setting a value for the {@link PerturbationCalcLocal#getCenter() center} attribute.
     * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for center
     * @return A modified copy of the {@code this} object
     */
    public final ImmutablePerturbationCalcLocal withCenter(GeoCoordinate value) {
      // This is an identity check, not equals: only the same reference returns this. An equal but
      // distinct coordinate still builds a new instance.
      if (this.center == value) return this;
      GeoCoordinate newValue = Objects.requireNonNull(value, "center");
      // All derived values are recomputed from the new center, not carried over.
      return new ImmutablePerturbationCalcLocal(newValue);
    }

    /**
     * This instance is equal to all instances of {@code ImmutablePerturbationCalcLocal} that have equal attribute values.
     * @return {@code true} if {@code this} is equal to {@code another} instance
     */
    @Override
    public boolean equals(@Nullable Object another) {
      if (this == another) return true;
      return another instanceof ImmutablePerturbationCalcLocal
          && equalTo((ImmutablePerturbationCalcLocal) another);
    }

    private boolean equalTo(ImmutablePerturbationCalcLocal another) {
      // doubleToLongBits makes NaN equal to NaN and treats 0.0 and -0.0 as different, which
      // matches Double.hashCode below.
      return Double.doubleToLongBits(cosLat) == Double.doubleToLongBits(another.cosLat)
          && Double.doubleToLongBits(normalizedRadiusCurvaturePrimeVertical) == Double.doubleToLongBits(another.normalizedRadiusCurvaturePrimeVertical)
          && Double.doubleToLongBits(radiusCurvaturePrimeVerticalKm) == Double.doubleToLongBits(another.radiusCurvaturePrimeVerticalKm)
          && Double.doubleToLongBits(radiusCurvaturePrimeMeridianKm) == Double.doubleToLongBits(another.radiusCurvaturePrimeMeridianKm)
          && center.equals(another.center);
    }

    /**
     * Computes a hash code from attributes: {@code cosLat}, {@code normalizedRadiusCurvaturePrimeVertical}, {@code radiusCurvaturePrimeVerticalKm}, {@code radiusCurvaturePrimeMeridianKm}, {@code center}.
     * @return hashCode value
     */
    @Override
    public int hashCode() {
      // Each step computes h*33 plus the field hash, with int overflow wrapping. The first step
      // gives 5381*33 = 177573 plus the cosLat hash.
      int h = 5381;
      h += (h << 5) + Double.hashCode(cosLat);
      h += (h << 5) + Double.hashCode(normalizedRadiusCurvaturePrimeVertical);
      h += (h << 5) + Double.hashCode(radiusCurvaturePrimeVerticalKm);
      h += (h << 5) + Double.hashCode(radiusCurvaturePrimeMeridianKm);
      h += (h << 5) + center.hashCode();
      return h;
    }

    /**
     * Prints the immutable value {@code PerturbationCalcLocal} with attribute values.
     * @return A string representation of the value
     */
    @Override
    public String toString() {
      return "PerturbationCalcLocal{"
          + "cosLat=" + cosLat
          + ", normalizedRadiusCurvaturePrimeVertical=" + normalizedRadiusCurvaturePrimeVertical
          + ", radiusCurvaturePrimeVerticalKm=" + radiusCurvaturePrimeVerticalKm
          + ", radiusCurvaturePrimeMeridianKm=" + radiusCurvaturePrimeMeridianKm
          + ", center=" + center
          + "}";
    }

    /**
     * Construct a new immutable {@code PerturbationCalcLocal} instance.
     * @param instance The instance to copy
     * @return A copied immutable PerturbationCalcLocal instance
     */
    public static ImmutablePerturbationCalcLocal copyOf(PerturbationCalcLocal instance) {
      // An instance that is already immutable is returned as is, with no copy.
      if (instance instanceof ImmutablePerturbationCalcLocal) {
        return (ImmutablePerturbationCalcLocal) instance;
      }
      // Other implementations are rebuilt from their center only. Derived values are recomputed
      // here rather than taken from the source instance.
      return ImmutablePerturbationCalcLocal.builder()
          .from(instance)
          .build();
    }

    /**
     * Creates a builder for {@link ImmutablePerturbationCalcLocal ImmutablePerturbationCalcLocal}.
     * <pre>
     * ImmutablePerturbationCalcLocal.builder()
     *    .center(com.landetia.ltg.common.dto.units.GeoCoordinate) // required {@link PerturbationCalcLocal#getCenter() center}
     *    .build();
     * </pre>
     * @return A new ImmutablePerturbationCalcLocal builder
     */
    public static ImmutablePerturbationCalcLocal.Builder builder() {
      return new ImmutablePerturbationCalcLocal.Builder();
    }

    /**
     * Builds instances of type {@link ImmutablePerturbationCalcLocal ImmutablePerturbationCalcLocal}.
     * Initialize attributes and then invoke the {@link #build()} method to create an
     * immutable instance.
     * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
     * but instead used immediately to create instances.</em>
     */
    @NotThreadSafe
    public static final class Builder {
      /**
       * One bit per required attribute. A set bit means the attribute has not been given yet.
       */
      private static final long INIT_BIT_CENTER = 0x1L;
      /**
       * Starts with the center bit set, so build() fails until center(...) is called.
       */
      private long initBits = 0x1L;

      private @Nullable GeoCoordinate center;

      private Builder() {
      }

      /**
       * Fill a builder with attribute values from the provided {@code com.landetia.ltg.common.calc.geo.PerturbationCalc} instance.
       * Regular attribute values will be replaced with those from the given instance.
       * @param instance The instance from which to copy values
       * @return {@code this} builder for use in a chained invocation
       */
      public final ImmutablePerturbationCalcLocal.Builder from(PerturbationCalc instance) {
        Objects.requireNonNull(instance, "instance");
        // The cast selects the private Object overload, so this call does not recurse into itself.
        // Both public overloads end up there.
        from((Object) instance);
        return this;
      }

      /**
       * Fill a builder with attribute values from the provided {@code com.landetia.ltg.common.calc.geo.PerturbationCalcLocal} instance.
       * Regular attribute values will be replaced with those from the given instance.
       * @param instance The instance from which to copy values
       * @return {@code this} builder for use in a chained invocation
       */
      public final ImmutablePerturbationCalcLocal.Builder from(PerturbationCalcLocal instance) {
        Objects.requireNonNull(instance, "instance");
        from((Object) instance);
        return this;
      }

      private void from(Object object) {
        // Any PerturbationCalc contributes only its center. A null center fails in center(...).
        if (object instanceof PerturbationCalc) {
          PerturbationCalc instance = (PerturbationCalc) object;
          center(instance.getCenter());
        }
      }

      /**
       * Initializes the value for the {@link PerturbationCalcLocal#getCenter() center} attribute.
       * @param center The value for center 
       * @return {@code this} builder for use in a chained invocation
       */
      public final ImmutablePerturbationCalcLocal.Builder center(GeoCoordinate center) {
        this.center = Objects.requireNonNull(center, "center");
        // Setting center again just replaces the value, and the bit stays cleared.
        initBits &= ~INIT_BIT_CENTER;
        return this;
      }

      /**
       * Builds a new {@link ImmutablePerturbationCalcLocal ImmutablePerturbationCalcLocal}.
       * @return An immutable instance of PerturbationCalcLocal
       * @throws java.lang.IllegalStateException if any required attributes are missing
       */
      public ImmutablePerturbationCalcLocal build() {
        // build() does not reset state, so one builder can produce several instances with the same
        // center.
        if (initBits != 0) {
          throw new IllegalStateException(formatRequiredAttributesMessage());
        }
        return new ImmutablePerturbationCalcLocal(center);
      }

      private String formatRequiredAttributesMessage() {
        List<String> attributes = new ArrayList<>();
        // Names only the attributes whose bits are still set.
        if ((initBits & INIT_BIT_CENTER) != 0) attributes.add("center");
        return "Cannot build PerturbationCalcLocal, some of required attributes are not set " + attributes;
      }
    }
  }
