/*
 * Produces copies of lists and sets in natural order, leaving the input untouched; null or empty
 * input yields null rather than an empty collection.
 */
package com.elverel.maestro.logicalQuery.builder.utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class Canonicalize {
  public static <T> List<T> list(List<T> input) {
    List<T> sorted = null;
    if (input != null && !input.isEmpty()) {
      sorted = new ArrayList<>(input);
      // Raises ClassCastException for elements that are not Comparable; for example, [3, 1, 2]
      // becomes [1, 2, 3].
      Collections.sort(sorted, (m1, m2) -> ((Comparable) m1).compareTo(m2));
    }
    return sorted;
  }

  public static <T> Set<T> set(Set<T> input) {
    SortedSet<T> sorted = null;
    if (input != null && !input.isEmpty()) {
      sorted = new TreeSet<>(input);
    }
    return sorted;
  }
}
