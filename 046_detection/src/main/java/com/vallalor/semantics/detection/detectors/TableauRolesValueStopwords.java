/*
 * Holds, per concept id, sample values that must not count as evidence for that concept, plus the
 * lookup that value-domain detection uses to filter its matches.
 */
package com.vallalor.semantics.detection.detectors;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.Map;
import java.util.Set;

public final class TableauRolesValueStopwords {
  private TableauRolesValueStopwords() {
  }

  /**
   * Values are lowercase Strings and lookups use equals, so a caller must lowercase a value first;
   * the id keys are matched exactly, including case.
   */
  public static final Map<String, Set<Comparable>> ignoredValues = ImmutableMap.of(
      "global/geo/airport",
      ImmutableSet.of("yes", "sat", "new", "ace", "get", "faq", "bot", "alt", "wic"),
      "global/geo/city",
      ImmutableSet.of("west", "east", "north", "south", "central", "true"),
      "global/geo/county",
      ImmutableSet.of("west", "east", "north", "south", "central"),
      "global/geo/NUTS",
      ImmutableSet.of("no"),
      "global/geo/state",
      ImmutableSet.of("d", "dr", "f", "l", "o", "u", "z", "east", "east region", "eastern", "eastern region", "north",
          "north east", "northeast", "north region", "northern region", "northern", "north-west", "north west",
          "north-west region", "north-western", "north western", "north central",
          "west", "west region", "western", "western region", "western division", "mid western", "west coast",
          "south", "southern", "south region", "south-east", "south east", "south-west",
          "central", "central region", "centre")
  );

  static boolean isStopword(String id, Comparable val) {
    // Ids without an entry return false here instead of reaching contains on the null that get
    // returns for them.
    return ignoredValues.containsKey(id) && ignoredValues.get(id).contains(val);
  }
}
