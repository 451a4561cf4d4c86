package com.vallalor.loom.common;

import com.ibm.icu.text.Collator;

import java.util.Comparator;
import java.util.Locale;

/**
 * Compares strings using an ICU collator built from a collation name.
 *
 * <p>A collation name consists of components separated by '_': a language component starting
 * with 'L', an optional region component starting with 'R' and an optional strength component
 * starting with 'S' (e.g. LEN_RUS_S2). A strength of 2 lowers the collator strength to
 * secondary.
 *
 * <p>"binary" compares by plain string order, "LROOT" uses the root locale and a null collation
 * uses the default locale. Nulls sort first.
 */
public class CollationBasedComparator implements Comparator<String> {
  private Collator collator;

  public CollationBasedComparator() {
    Collator collator = this.collator;
    this.collator = Collator.getInstance(Locale.US);
  }

  public CollationBasedComparator(String collation) {
    if (collation == null) {
      collator = Collator.getInstance(Locale.getDefault());
      return;
    }

    if (collation.equals(CollationUtils.BINARY_COLLATION)) {
      collator = null;
      return;
    }

    if (collation.equals(CollationUtils.ROOT_COLLATION)) {
      collator = Collator.getInstance(Locale.ROOT);
      return;
    }

    String[] splitColl = collation.split("_");

    String language = CollationUtils.getLanguageFromSplitCollation(splitColl);
    String region = CollationUtils.getRegionFromSplitCollation(splitColl);
    String strength = CollationUtils.getStrengthFromSplitCollation(splitColl);

    Locale locale = new Locale(language, region);
    collator = Collator.getInstance(locale);

    if (strength.equals("2")) {
      collator.setStrength(Collator.SECONDARY);
    }
  }

  @Override
  public int compare(String o1, String o2) {
    if (o1 == null) {
      return o2 == null ? 0 : -1;
    }

    if (o2 == null) {
      return 1;
    }

    if (collator == null) {
      return o1.compareTo(o2);
    }

    return collator.compare(o1, o2);
  }
}
