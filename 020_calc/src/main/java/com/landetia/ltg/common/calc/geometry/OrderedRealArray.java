package com.landetia.ltg.common.calc.geometry;

import java.util.Arrays;
import java.util.function.DoubleToIntFunction;

import org.immutables.value.Value;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Array of real numbers, in non-decreasing order, such that you can search the array for the index
 * of a given value. Treating the function as applying an index search like (binarySearch >= 0 ? i,
 * -(i+1)), you can get the "ceiling" of the search value given an array of max values (such as
 * isobars) or the "floor" of the search value, given an array of min values (such as split vectors)
 * efficiently.
 */
@Value.Immutable
public interface OrderedRealArray extends DoubleToIntFunction {
  static final Logger log = LoggerFactory.getLogger(OrderedRealArray.class);

  /**
   * A small offset used to correct for round-off errors in computing derived values from the raw
   * input.
   */
  static final double EPS = 1E-9;

  /**
   * With the flag false, the array is used as given and any decrease throws at build. The builder
   * clones it either way.
   */
  static OrderedRealArray of(double[] array, boolean isFixRoundingErrors) {
    double[] arrayObj = array;
    if (isFixRoundingErrors) {
      arrayObj = new double[array.length];
      System.arraycopy(array, 0, arrayObj, 0, array.length);
      // Each element is compared with its already-corrected predecessor, so a run of tiny drops
      // all snap to the first value. [1.0, 1.0 - 5e-10] becomes [1.0, 1.0]; [1.0, 0.9] is left as
      // is and rejected at build.
      for (int i = 1; i < array.length; i++) {
        // fix any problems caused by machine rounding
        if (arrayObj[i] < arrayObj[i - 1] && arrayObj[i] > (arrayObj[i - 1] - EPS)) {
          log.debug("Enforcing ordering at index {}: setting {} to {}", i, arrayObj[i], arrayObj[i - 1]);
          arrayObj[i] = arrayObj[i - 1];
        }
      }
    }
    return ImmutableOrderedRealArray.builder().array(arrayObj).build();
  }

  double[] getArray();

  default double get(int i) {
    return getArray()[i];
  }

  /**
   * Ensure that the array is non-decreasing
   *
   * @throws IllegalArgumentException if the array is decreasing
   */
  @Value.Check
  default void ensureOrdering() {
    // An empty array is valid, and applyAsInt on it returns 0.
    if (getArray().length == 0) {
      return;
    }
    double prev = getArray()[0];
    for (int i = 0; i < getArray().length; i++) {
      if (getArray()[i] < prev) {
        throw new IllegalArgumentException(
            String.format(
                "Input array must be non-decreasing, but current value %12.10f < %12.10f",
                getArray()[i], prev));
      }
      prev = getArray()[i];
    }
  }

  @Override
  default int applyAsInt(double value) {
    // Sorted input is guaranteed by ensureOrdering. With duplicate values, the index of any equal
    // element may be returned.
    int jSearch = Arrays.binarySearch(getArray(), value);

    // A miss returns -(insertion + 1); negating it back gives the index of the first greater
    // element. For [1, 3, 5], the value 4 gives -3, so 2; 5 gives 2; 6 gives 3, which is the
    // length.
    return jSearch >= 0 ? jSearch : -(jSearch + 1);
  }
}
