package com.landetia.ltg.common.calc.grid.dimensions.util;

import com.landetia.ltg.common.calc.grid.dimensions.GridDimension;
import com.landetia.ltg.common.calc.grid.dimensions.GridDimensionList;
import com.landetia.ltg.common.dto.units.GeoCoordinate;

import java.util.ArrayList;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Immutable implementation of {@link LatLonRegularGrid}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableLatLonRegularGrid.builder()}.
 * Use the static factory method to create immutable instances:
 * {@code ImmutableLatLonRegularGrid.copyOf(LatLonRegularGrid)}.
 */
@SuppressWarnings("all")
@ParametersAreNonnullByDefault
@Immutable
public final class ImmutableLatLonRegularGrid implements LatLonRegularGrid {
  private final int numLatIndices;
  private final int numLonIndices;
  private final GridDimension<GeoCoordinate> latGridDimension;
  private final GridDimension<GeoCoordinate> lonGridDimension;
  private final GridDimensionList<GeoCoordinate> gridDimensionList;

  /**
   * Each count is pushed into the shim only if the builder marked it set, so an unset count falls
   * back to the interface default and an explicit zero is still kept. The counts are stored before
   * the derived attributes are read, so any default that calls back into these getters sees the
   * final counts.
   */
  private ImmutableLatLonRegularGrid(Builder builder) {
    if (builder.numLatIndicesIsSet()) {
      initShim.numLatIndices(builder.numLatIndices);
    }
    if (builder.numLonIndicesIsSet()) {
      initShim.numLonIndices(builder.numLonIndices);
    }
    this.numLatIndices = initShim.getNumLatIndices();
    this.numLonIndices = initShim.getNumLonIndices();
    this.latGridDimension = initShim.getLatGridDimension();
    this.lonGridDimension = initShim.getLonGridDimension();
    this.gridDimensionList = initShim.getGridDimensionList();
    // Clearing the shim switches every getter to the final fields. Until then, getters route
    // through the shim, which is how defaults can read each other during construction.
    this.initShim = null;
  }

  /**
   * Used by the with* copies: both counts are always treated as set, and the three derived
   * attributes are computed again from the new counts rather than copied.
   */
  private ImmutableLatLonRegularGrid(
      int numLatIndices,
      int numLonIndices) {
    this.numLatIndices = numLatIndices;
    this.numLonIndices = numLonIndices;
    initShim.numLatIndices(this.numLatIndices);
    initShim.numLonIndices(this.numLonIndices);
    this.latGridDimension = initShim.getLatGridDimension();
    this.lonGridDimension = initShim.getLonGridDimension();
    this.gridDimensionList = initShim.getGridDimensionList();
    this.initShim = null;
  }

  private static final int STAGE_INITIALIZING = -1;
  private static final int STAGE_UNINITIALIZED = 0;
  private static final int STAGE_INITIALIZED = 1;
  /**
   * Field initializers run before any constructor body, so the shim exists when either constructor
   * uses it even though it is declared below them. It is volatile so a getter that reads null also
   * sees the final fields.
   */
  private transient volatile InitShim initShim = new InitShim();

  /**
   * Each attribute moves from UNINITIALIZED to INITIALIZING to INITIALIZED. Reaching an attribute
   * that is still INITIALIZING means its default depends, directly or indirectly, on itself.
   */
  private final class InitShim {
    private int numLatIndices;
    private int numLatIndicesBuildStage = STAGE_UNINITIALIZED;

    int getNumLatIndices() {
      // Re-entry while this value is being computed is a cycle; failing here avoids endless
      // recursion.
      if (numLatIndicesBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (numLatIndicesBuildStage == STAGE_UNINITIALIZED) {
        numLatIndicesBuildStage = STAGE_INITIALIZING;
        this.numLatIndices = getNumLatIndicesInitialize();
        numLatIndicesBuildStage = STAGE_INITIALIZED;
      }
      return numLatIndices;
    }

    /**
     * An explicit value marks the attribute INITIALIZED, so its default is never computed.
     */
    void numLatIndices(int numLatIndices) {
      this.numLatIndices = numLatIndices;
      numLatIndicesBuildStage = STAGE_INITIALIZED;
    }

    private int numLonIndices;
    private int numLonIndicesBuildStage = STAGE_UNINITIALIZED;

    int getNumLonIndices() {
      if (numLonIndicesBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (numLonIndicesBuildStage == STAGE_UNINITIALIZED) {
        numLonIndicesBuildStage = STAGE_INITIALIZING;
        this.numLonIndices = getNumLonIndicesInitialize();
        numLonIndicesBuildStage = STAGE_INITIALIZED;
      }
      return numLonIndices;
    }

    void numLonIndices(int numLonIndices) {
      this.numLonIndices = numLonIndices;
      numLonIndicesBuildStage = STAGE_INITIALIZED;
    }

    private GridDimension<GeoCoordinate> latGridDimension;
    private int latGridDimensionBuildStage = STAGE_UNINITIALIZED;

    GridDimension<GeoCoordinate> getLatGridDimension() {
      if (latGridDimensionBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (latGridDimensionBuildStage == STAGE_UNINITIALIZED) {
        latGridDimensionBuildStage = STAGE_INITIALIZING;
        // A null default fails here with the attribute name. This also keeps equals and hashCode
        // from meeting a null field.
        this.latGridDimension = Objects.requireNonNull(getLatGridDimensionInitialize(), "latGridDimension");
        latGridDimensionBuildStage = STAGE_INITIALIZED;
      }
      return latGridDimension;
    }

    private GridDimension<GeoCoordinate> lonGridDimension;
    private int lonGridDimensionBuildStage = STAGE_UNINITIALIZED;

    GridDimension<GeoCoordinate> getLonGridDimension() {
      if (lonGridDimensionBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (lonGridDimensionBuildStage == STAGE_UNINITIALIZED) {
        lonGridDimensionBuildStage = STAGE_INITIALIZING;
        this.lonGridDimension = Objects.requireNonNull(getLonGridDimensionInitialize(), "lonGridDimension");
        lonGridDimensionBuildStage = STAGE_INITIALIZED;
      }
      return lonGridDimension;
    }

    private GridDimensionList<GeoCoordinate> gridDimensionList;
    private int gridDimensionListBuildStage = STAGE_UNINITIALIZED;

    GridDimensionList<GeoCoordinate> getGridDimensionList() {
      if (gridDimensionListBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (gridDimensionListBuildStage == STAGE_UNINITIALIZED) {
        gridDimensionListBuildStage = STAGE_INITIALIZING;
        this.gridDimensionList = Objects.requireNonNull(getGridDimensionListInitialize(), "gridDimensionList");
        gridDimensionListBuildStage = STAGE_INITIALIZED;
      }
      return gridDimensionList;
    }

    /**
     * Lists every attribute caught mid-computation, giving the members of the cycle, e.g.
     * "[latGridDimension, gridDimensionList]".
     */
    private String formatInitCycleMessage() {
      ArrayList<String> attributes = new ArrayList<>();
      if (numLatIndicesBuildStage == STAGE_INITIALIZING) attributes.add("numLatIndices");
      if (numLonIndicesBuildStage == STAGE_INITIALIZING) attributes.add("numLonIndices");
      if (latGridDimensionBuildStage == STAGE_INITIALIZING) attributes.add("latGridDimension");
      if (lonGridDimensionBuildStage == STAGE_INITIALIZING) attributes.add("lonGridDimension");
      if (gridDimensionListBuildStage == STAGE_INITIALIZING) attributes.add("gridDimensionList");
      return "Cannot build LatLonRegularGrid, attribute initializers form cycle" + attributes;
    }
  }

  /**
   * The interface defaults are reached only through these helpers. A direct super call from inside
   * InitShim would not compile.
   */
  private int getNumLatIndicesInitialize() {
    return LatLonRegularGrid.super.getNumLatIndices();
  }

  private int getNumLonIndicesInitialize() {
    return LatLonRegularGrid.super.getNumLonIndices();
  }

  private GridDimension<GeoCoordinate> getLatGridDimensionInitialize() {
    return LatLonRegularGrid.super.getLatGridDimension();
  }

  private GridDimension<GeoCoordinate> getLonGridDimensionInitialize() {
    return LatLonRegularGrid.super.getLonGridDimension();
  }

  private GridDimensionList<GeoCoordinate> getGridDimensionListInitialize() {
    return LatLonRegularGrid.super.getGridDimensionList();
  }

  /**
   * @return The value of the {@code numLatIndices} attribute
   */
  @Override
  public int getNumLatIndices() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getNumLatIndices()
        : this.numLatIndices;
  }

  /**
   * @return The value of the {@code numLonIndices} attribute
   */
  @Override
  public int getNumLonIndices() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getNumLonIndices()
        : this.numLonIndices;
  }

  /**
   * @return The value of the {@code latGridDimension} attribute
   */
  @Override
  public GridDimension<GeoCoordinate> getLatGridDimension() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getLatGridDimension()
        : this.latGridDimension;
  }

  /**
   * @return The value of the {@code lonGridDimension} attribute
   */
  @Override
  public GridDimension<GeoCoordinate> getLonGridDimension() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getLonGridDimension()
        : this.lonGridDimension;
  }

  /**
   * @return The value of the {@code gridDimensionList} attribute
   */
  @Override
  public GridDimensionList<GeoCoordinate> getGridDimensionList() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getGridDimensionList()
        : this.gridDimensionList;
  }

  /**
   * Copy the current immutable object with a value for the {@code numLatIndices} attribute.
   * A value strict bits equality used to compare attribute values.
   * @param value A new value for numLatIndices
   * @return A modified copy or the {@code this} object
   */
  public final ImmutableLatLonRegularGrid withNumLatIndices(int value) {
    // Returns the same instance when nothing changes, so callers must not rely on getting a new
    // object.
    if (this.numLatIndices == value) return this;
    return new ImmutableLatLonRegularGrid(value, this.numLonIndices);
  }

  /**
   * Copy the current immutable object with a value for the {@code numLonIndices} attribute.
   * A value strict bits equality used to compare attribute values.
   * @param value A new value for numLonIndices
   * @return A modified copy or the {@code this} object
   */
  public final ImmutableLatLonRegularGrid withNumLonIndices(int value) {
    if (this.numLonIndices == value) return this;
    return new ImmutableLatLonRegularGrid(this.numLatIndices, value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableLatLonRegularGrid} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    // Only this exact class is accepted, so another LatLonRegularGrid with the same values is
    // never equal.
    return another instanceof ImmutableLatLonRegularGrid
        && equalTo((ImmutableLatLonRegularGrid) another);
  }

  private boolean equalTo(ImmutableLatLonRegularGrid another) {
    // Fields are read directly because equals is only ever called on fully built instances, whose
    // fields are final and non-null.
    return numLatIndices == another.numLatIndices
        && numLonIndices == another.numLonIndices
        && latGridDimension.equals(another.latGridDimension)
        && lonGridDimension.equals(another.lonGridDimension)
        && gridDimensionList.equals(another.gridDimensionList);
  }

  /**
   * Computes a hash code from attributes: {@code numLatIndices}, {@code numLonIndices}, {@code latGridDimension}, {@code lonGridDimension}, {@code gridDimensionList}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Computes h = h * 33 + value for each attribute, starting from 5381. With numLatIndices 2 the
    // first step gives 5381 * 33 + 2 = 177575. Overflow wraps silently.
    int h = 5381;
    h += (h << 5) + numLatIndices;
    h += (h << 5) + numLonIndices;
    h += (h << 5) + latGridDimension.hashCode();
    h += (h << 5) + lonGridDimension.hashCode();
    h += (h << 5) + gridDimensionList.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code LatLonRegularGrid} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "LatLonRegularGrid{"
        + "numLatIndices=" + numLatIndices
        + ", numLonIndices=" + numLonIndices
        + ", latGridDimension=" + latGridDimension
        + ", lonGridDimension=" + lonGridDimension
        + ", gridDimensionList=" + gridDimensionList
        + "}";
  }

  /**
   * Construct a new immutable {@code LatLonRegularGrid} instance.
   * @param instance The instance to copy
   * @return A copied immutable LatLonRegularGrid instance
   */
  public static ImmutableLatLonRegularGrid copyOf(LatLonRegularGrid instance) {
    // An instance of this class is returned as is. Any other implementation is rebuilt from its
    // two counts only, so its own dimension values are not carried over but computed again.
    if (instance instanceof ImmutableLatLonRegularGrid) {
      return (ImmutableLatLonRegularGrid) instance;
    }
    return ImmutableLatLonRegularGrid.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableLatLonRegularGrid ImmutableLatLonRegularGrid}.
   * <pre>
   * ImmutableLatLonRegularGrid.builder()
   *    .numLatIndices(int) // optional {@link LatLonRegularGrid#getNumLatIndices() numLatIndices}
   *    .numLonIndices(int) // optional {@link LatLonRegularGrid#getNumLonIndices() numLonIndices}
   *    .build();
   * </pre>
   * @return A new ImmutableLatLonRegularGrid builder
   */
  public static ImmutableLatLonRegularGrid.Builder builder() {
    return new ImmutableLatLonRegularGrid.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableLatLonRegularGrid ImmutableLatLonRegularGrid}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static final class Builder {
    /**
     * One bit per optional count records whether it was set explicitly, since the int field alone
     * cannot tell an unset value from 0.
     */
    private static final long OPT_BIT_NUM_LAT_INDICES = 0x1L;
    private static final long OPT_BIT_NUM_LON_INDICES = 0x2L;
    private long optBits;

    private int numLatIndices;
    private int numLonIndices;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code LatLonRegularGrid} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(LatLonRegularGrid instance) {
      // Both counts are copied and marked set, so they replace any values given to this builder
      // earlier.
      Objects.requireNonNull(instance, "instance");
      numLatIndices(instance.getNumLatIndices());
      numLonIndices(instance.getNumLonIndices());
      return this;
    }

    /**
     * Initializes the value for the {@link LatLonRegularGrid#getNumLatIndices() numLatIndices} attribute.
     * @param numLatIndices The value for numLatIndices
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder numLatIndices(int numLatIndices) {
      this.numLatIndices = numLatIndices;
      optBits |= OPT_BIT_NUM_LAT_INDICES;
      return this;
    }

    /**
     * Initializes the value for the {@link LatLonRegularGrid#getNumLonIndices() numLonIndices} attribute.
     * @param numLonIndices The value for numLonIndices
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder numLonIndices(int numLonIndices) {
      this.numLonIndices = numLonIndices;
      optBits |= OPT_BIT_NUM_LON_INDICES;
      return this;
    }

    /**
     * Builds a new {@link ImmutableLatLonRegularGrid ImmutableLatLonRegularGrid}.
     * @return An immutable instance of LatLonRegularGrid
     */
    public ImmutableLatLonRegularGrid build() {
      // The builder stays usable afterwards, and each call yields a new instance from the current
      // values.
      return new ImmutableLatLonRegularGrid(this);
    }

    private boolean numLatIndicesIsSet() {
      return (optBits & OPT_BIT_NUM_LAT_INDICES) != 0;
    }

    private boolean numLonIndicesIsSet() {
      return (optBits & OPT_BIT_NUM_LON_INDICES) != 0;
    }
  }
}
