package com.landetia.ltg.common.calc.geo;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.hipparchus.linear.RealMatrix;

/**
 * Immutable implementation of {@link TangentPlaneENU}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableTangentPlaneENU.builder()}.
 * Alternatively, instances can be created from the
 * {@code copyOf()} static factory method.
 */
@ParametersAreNonnullByDefault
@Immutable
public final class ImmutableTangentPlaneENU
    implements TangentPlaneENU
{

    /**
     * The rotation matrix is derived from reference once, at construction time.
     */
    private final GeoCoordinateECEF reference;
    private final RealMatrix rotationMatrix;

    /**
     * reference is assigned before the rotation default runs on this partly built instance,
     * because that default can read getReference().
     */
    private ImmutableTangentPlaneENU(GeoCoordinateECEF reference) {
      this.reference = reference;
      // A null result from the default throws NullPointerException with the message
      // "rotationMatrix".
      this.rotationMatrix = Objects.requireNonNull(TangentPlaneENU.super.getRotationMatrix(), "rotationMatrix");
    }

    /**
     * @return The value of the {@code reference} attribute
     */
    @Override
    public GeoCoordinateECEF getReference() {
      return reference;
    }

    /**
     * @return The value of the {@code rotationMatrix} attribute
     */
    @Override
    public RealMatrix getRotationMatrix() {
      return rotationMatrix;
    }

    /**
     * Copy the current immutable object by setting a value for the {@link TangentPlaneENU#getReference() reference} attribute.
     * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for reference
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableTangentPlaneENU withReference(GeoCoordinateECEF value) {
      // Identity check: only the same reference returns this. Otherwise a new instance is built
      // and the rotation matrix is recomputed.
      if (this.reference == value) return this;
      GeoCoordinateECEF newValue = Objects.requireNonNull(value, "reference");
      return new ImmutableTangentPlaneENU(newValue);
    }

    /**
     * This instance is equal to all instances of {@code ImmutableTangentPlaneENU} that have equal attribute values.
     * @return {@code true} if {@code this} is equal to {@code another} instance
     */
    @Override
    public boolean equals(@Nullable Object another) {
      if (this == another) return true;
      return another instanceof ImmutableTangentPlaneENU
          && equalTo((ImmutableTangentPlaneENU) another);
    }

    private boolean equalTo(ImmutableTangentPlaneENU another) {
      // The derived matrix is part of equality and of hashCode, compared through
      // RealMatrix.equals.
      return reference.equals(another.reference)
          && rotationMatrix.equals(another.rotationMatrix);
    }

    /**
     * Computes a hash code from attributes: {@code reference}, {@code rotationMatrix}.
     * @return hashCode value
     */
    @Override
    public int hashCode() {
      // h*33 plus each field hash, with int overflow wrapping.
      int h = 5381;
      h += (h << 5) + reference.hashCode();
      h += (h << 5) + rotationMatrix.hashCode();
      return h;
    }

    /**
     * Prints the immutable value {@code TangentPlaneENU} with attribute values.
     * @return A string representation of the value
     */
    @Override
    public String toString() {
      return "TangentPlaneENU{"
          + "reference=" + reference
          + ", rotationMatrix=" + rotationMatrix
          + "}";
    }

    /**
     * Construct a new immutable {@code TangentPlaneENU} instance.
     * @param instance The instance to copy
     * @return A copied immutable TangentPlaneENU instance
     */
    public static ImmutableTangentPlaneENU copyOf(TangentPlaneENU instance) {
      // An instance that is already immutable is returned without copying.
      if (instance instanceof ImmutableTangentPlaneENU) {
        return (ImmutableTangentPlaneENU) instance;
      }
      // Only reference is copied. The rotation matrix is recomputed from it, so a different
      // getRotationMatrix on the source is not carried over.
      return ImmutableTangentPlaneENU.builder()
          .from(instance)
          .build();
    }

    /**
     * Creates a builder for {@link ImmutableTangentPlaneENU ImmutableTangentPlaneENU}.
     * <pre>
     * ImmutableTangentPlaneENU.builder()
     *    .reference(com.landetia.ltg.common.calc.geo.GeoCoordinateECEF) // required {@link TangentPlaneENU#getReference() reference}
     *    .build();
     * </pre>
     * @return A new ImmutableTangentPlaneENU builder
     */
    public static ImmutableTangentPlaneENU.Builder builder() {
      return new ImmutableTangentPlaneENU.Builder();
    }

    /**
     * Builds instances of type {@link ImmutableTangentPlaneENU ImmutableTangentPlaneENU}.
     * Initialize attributes and then invoke the {@link #build()} method to create an
     * immutable instance.
     * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
     * but instead used immediately to create instances.</em>
     */
    @NotThreadSafe
    public static final class Builder {
      private static final long INIT_BIT_REFERENCE = 0x1L;
      /**
       * A set bit means reference is still missing, and build() throws.
       */
      private long initBits = 0x1L;

      private @Nullable GeoCoordinateECEF reference;

      private Builder() {
      }

      /**
       * Fill a builder with attribute values from the provided {@code com.landetia.ltg.common.calc.geo.TangentPlaneENU} instance.
       * Regular attribute values will be replaced with those from the given instance.
       * @param instance The instance from which to copy values
       * @return {@code this} builder for use in a chained invocation
       */
      public final ImmutableTangentPlaneENU.Builder from(TangentPlaneENU instance) {
        Objects.requireNonNull(instance, "instance");
        // A null reference from the source throws NullPointerException.
        reference(instance.getReference());
        return this;
      }

      /**
       * Initializes the value for the {@link TangentPlaneENU#getReference() reference} attribute.
       * @param reference The value for reference 
       * @return {@code this} builder for use in a chained invocation
       */
      public final ImmutableTangentPlaneENU.Builder reference(GeoCoordinateECEF reference) {
        this.reference = Objects.requireNonNull(reference, "reference");
        initBits &= ~INIT_BIT_REFERENCE;
        return this;
      }

      /**
       * Builds a new {@link ImmutableTangentPlaneENU ImmutableTangentPlaneENU}.
       * @return An immutable instance of TangentPlaneENU
       * @throws java.lang.IllegalStateException if any required attributes are missing
       */
      public ImmutableTangentPlaneENU build() {
        // build() does not reset state, so the builder can be reused.
        if (initBits != 0) {
          throw new IllegalStateException(formatRequiredAttributesMessage());
        }
        return new ImmutableTangentPlaneENU(reference);
      }

      private String formatRequiredAttributesMessage() {
        List<String> attributes = new ArrayList<>();
        // Names only the attributes whose bits are still set.
        if ((initBits & INIT_BIT_REFERENCE) != 0) attributes.add("reference");
        return "Cannot build TangentPlaneENU, some of required attributes are not set " + attributes;
      }
    }
  }
