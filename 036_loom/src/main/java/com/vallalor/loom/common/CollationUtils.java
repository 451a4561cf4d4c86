package com.vallalor.loom.common;

import com.google.common.base.Preconditions;

public class CollationUtils {
  public static final String BINARY_COLLATION = "binary";
  public static final String UNKNOWN_COLLATION = "UNKNOWN";
  public static final String ROOT_COLLATION = "LROOT";
  public static final String ROOT_S1_COLLATION = "LROOT_S1";
  public static final String ROOT_S2_COLLATION = "LROOT_S2";
  public static final String DEFAULT_COLLATION = "LEN_RUS_S2";

  private static String resolveTrivialCollations(String leftColl, String rightColl) {
    if (leftColl == null || rightColl == null) {
      // covers nulls
      if (leftColl == null) {
        return rightColl;
      } else {
        return leftColl;
      }
    }

    // covers root and unknown
    if ((leftColl.equals(ROOT_COLLATION) && rightColl.equals(UNKNOWN_COLLATION))) {
      return leftColl;
    }

    if ((rightColl.equals(ROOT_COLLATION) && leftColl.equals(UNKNOWN_COLLATION))) {
      return rightColl;
    }

    if (leftColl.equals(ROOT_COLLATION)) {
      return rightColl;
    }
    if (rightColl.equals(ROOT_COLLATION)) {
      return leftColl;
    }

    // covers identity
    if (leftColl.equals(rightColl)) {
      return leftColl;
    }

    // covers binary
    if (leftColl.equals(BINARY_COLLATION) || rightColl.equals(BINARY_COLLATION)) {
      return BINARY_COLLATION;
    }

    if (leftColl.equals(UNKNOWN_COLLATION)) {
      return rightColl;
    }
    if (rightColl.equals(UNKNOWN_COLLATION)) {
      return leftColl;
    }

    return null;
  }

  private static int findIndexOfCollationComponent(String[] coll, final String componentIdentifier) {
    int strengthIndex = 0;
    for (; strengthIndex < coll.length; strengthIndex++) {
      if (coll[strengthIndex].startsWith(componentIdentifier)) {
        break;
      }
    }

    if (strengthIndex < coll.length) {
      return strengthIndex;
    } else {
      return -1;
    }
  }

  public static String getLanguageFromSplitCollation(String[] coll) {
    final String languageIdentifier = "L";
    int languageIndex = findIndexOfCollationComponent(coll, languageIdentifier);
    if (languageIndex >= 0) {
      return coll[languageIndex].substring(1);
    }

    return "";
  }

  public static String getRegionFromSplitCollation(String[] coll) {
    final String regionIdentifier = "R";
    int regionIndex = findIndexOfCollationComponent(coll, regionIdentifier);
    if(regionIndex > 0)
      return coll[regionIndex].substring(1);

    return "";
  }

  public static String getStrengthFromSplitCollation(String[] coll) {
    final String strengthIdentifier = "S";
    final int strengthIndex = findIndexOfCollationComponent(coll, strengthIdentifier);
    if (strengthIndex > 0) {
      return coll[strengthIndex].substring(1);
    }

    // means default strength
    return "";
  }

  /** Level1 is the highest */
  public static int  compareStrengths(final String leftStrength, final String rightStrength) {
    Preconditions.checkArgument(leftStrength != null && rightStrength != null);

    if(leftStrength.isEmpty() && rightStrength.isEmpty())
      return 0;

    if(leftStrength.isEmpty() && !rightStrength.isEmpty())
      return 1;
    if(!leftStrength.isEmpty() && rightStrength.isEmpty())
      return -1;

    Integer leftStrengthValue = Integer.valueOf(leftStrength);
    Integer rightStrengthValue = Integer.valueOf(rightStrength);
    return rightStrengthValue - leftStrengthValue;
  }

  /** Resolving collation only handles collations in supported formatted.
   * Resolution for {@code UNKNOWN} or ROOT is handled as "any" collations. This means that any
   * non-empty mix of {@code UNKNOWN} or ROOT with any other collation will produce that "other" collation.
   * Except for the case of production of {@link #BINARY_COLLATION} when mixed with {@code UNKNOWN} or ROOT*/
  public static String resolveCollation(String leftColl, String rightColl) {
    String trivialCollation = resolveTrivialCollations(leftColl, rightColl);
    if (trivialCollation != null) {
      return trivialCollation;
    }

    String[] leftSplit = leftColl.split("_");
    Preconditions.checkArgument(leftSplit.length >= 1);
    String[] rightSplit = rightColl.split("_");
    Preconditions.checkArgument(rightSplit.length >= 1);

    String leftLanguage = getLanguageFromSplitCollation(leftSplit);
    String rightLanguage = getLanguageFromSplitCollation(rightSplit);
    if (!leftLanguage.equals(rightLanguage)) {
      // different languages don't resolve
      return BINARY_COLLATION;
    }

    String leftRegion = getRegionFromSplitCollation(leftSplit);
    String rightRegion = getRegionFromSplitCollation(rightSplit);
    if (leftRegion.isEmpty() && rightRegion.isEmpty()) {
      // region is equal so continue
    } else if (leftRegion.isEmpty() || rightRegion.isEmpty()) {
      // if only one collation defines region, we don't know if we can resolve them
      return BINARY_COLLATION;
    } else if (!leftRegion.equals(rightRegion)) {
      return BINARY_COLLATION;
    }

    String leftStrength = getStrengthFromSplitCollation(leftSplit);
    String rightStrength = getStrengthFromSplitCollation(rightSplit);

    int strengthCompare = compareStrengths(leftStrength, rightStrength);
    if(strengthCompare > 0) {
      // left < right
      return leftColl;
    }
    if(strengthCompare < 0) {
      // left > right
      return rightColl;
    }

    // if the strengths were the same, choose the left collation
    return leftColl;
  }


}
