/*
 * Accepts numeric attribute values against a lower bound, an upper bound, or both, depending on
 * the range type. The acceptor reuses two SimpleFilter acceptors, one per bound, instead of
 * comparing values itself. Sort order is ascending, or descending for Maximum.
 */
package com.vallalor.loom.unionFilter;

import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputFilter;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputFilterConstants;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputRangeFilter;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputSimpleFilter;

import java.util.function.Function;

public class RangeFilter<V> extends AbstractFilter<V, Long> {
  /**
   * The superclass constructor has already called createAcceptor by the time this body runs. That
   * works because attrExtractor is assigned before that call.
   */
  public RangeFilter(LoadInputUnionInputFilter filterInfo, Function<V, Long> attrExtractor) {
    super(filterInfo, attrExtractor);
    LoadInputUnionInputRangeFilter rangeFilterInfo = (LoadInputUnionInputRangeFilter) filterInfo;
    // Maximum ranges sort largest values first.
    if (rangeFilterInfo.getRangeFilterType().equals(LoadInputUnionInputFilterConstants.RangeFilterType.Maximum)) {
      attrComparator = attrComparator.reversed();
    }
  }

  @Override
  protected Function<Long, Boolean> createAcceptor(LoadInputUnionInputFilter filterInfo) {
    LoadInputUnionInputRangeFilter rangeFilterInfo = (LoadInputUnionInputRangeFilter) filterInfo;
    Long appliedMin = rangeFilterInfo.getAppliedMin();
    Long appliedMax = rangeFilterInfo.getAppliedMax();
    LoadInputUnionInputFilterConstants.Unit appliedMinUnit = rangeFilterInfo.getMinUnit();
    LoadInputUnionInputFilterConstants.Unit appliedMaxUnit = rangeFilterInfo.getMaxUnit();

    if (LoadInputUnionInputFilterConstants.RangeFilterType.Range.equals(rangeFilterInfo.getRangeFilterType())) {
        // Only in Range mode, bounds given in the wrong order are swapped along with their units,
        // compared after size scaling. For example, min 10 and max 3 with no units become min 3
        // and max 10.
        if (FileFilterUtils.sizeUnitConversion(appliedMin, appliedMinUnit) > FileFilterUtils.sizeUnitConversion(appliedMax, appliedMaxUnit)) {
          Long temp = appliedMin;
          LoadInputUnionInputFilterConstants.Unit tempUnit = appliedMinUnit;
          appliedMin = appliedMax;
          appliedMinUnit = appliedMaxUnit;
          appliedMax = temp;
          appliedMaxUnit = tempUnit;
        }
      }

    // An exclusive minimum maps to Greater. Any other inclusivity, including null, maps to
    // GreaterEqual. Both bound filters are always built, even when only one is used below.
    SimpleFilter<V> leftFilter = new SimpleFilter<>(
            new LoadInputUnionInputSimpleFilter(
                    LoadInputUnionInputFilterConstants.FilterInclusivity.Inclusive,
                    filterInfo.getAttribute(),
                    LoadInputUnionInputFilterConstants.FilterInclusivity.Exclusive.equals(rangeFilterInfo.getMinInclusivity())
                            ? LoadInputUnionInputFilterConstants.Operator.Greater
                            : LoadInputUnionInputFilterConstants.Operator.GreaterEqual,
                    appliedMin,
                    appliedMinUnit),
            attrExtractor);

    SimpleFilter<V> rightFilter = new SimpleFilter<>(
        new LoadInputUnionInputSimpleFilter(
            LoadInputUnionInputFilterConstants.FilterInclusivity.Inclusive,
            filterInfo.getAttribute(),
            LoadInputUnionInputFilterConstants.FilterInclusivity.Exclusive.equals(rangeFilterInfo.getMaxInclusivity())
                ? LoadInputUnionInputFilterConstants.Operator.Lesser
                : LoadInputUnionInputFilterConstants.Operator.LesserEqual,
            appliedMax,
            appliedMaxUnit
        ),
        attrExtractor);

    // Range accepts only values passing both bounds. For example, min 3 inclusive and max 10
    // exclusive accept 3 ≤ v < 10. Minimum and Maximum each use a single bound.
    switch (rangeFilterInfo.getRangeFilterType()) {
      case Range:
        return value -> leftFilter.attrAcceptor.apply(value) && rightFilter.attrAcceptor.apply(value);
      case Minimum:
        return leftFilter.attrAcceptor;
      case Maximum:
        return rightFilter.attrAcceptor;
    }
    // Reached only for a range type with no case above.
    throw new IllegalArgumentException("Unexpected value: " + rangeFilterInfo.getRangeFilterType());
  }
}
