/*
 * Provides only an ordering by the extracted attribute: ascending, or descending when ranking from
 * the greatest. FileFilterUtils does the actual top-N cut by sorting and keeping or removing the
 * first limit inputs.
 */
package com.vallalor.loom.unionFilter;

import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputFilter;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputFilterConstants;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputRankFilter;

import java.util.function.Function;

public class RankFilter<V, T extends Comparable<T>> extends AbstractFilter<V, T> {

  public RankFilter(LoadInputUnionInputFilter filterInfo, Function<V, T> attrExtractor) {
    super(filterInfo, attrExtractor);
    LoadInputUnionInputRankFilter rankFilterInfo = (LoadInputUnionInputRankFilter) filterInfo;
    if (LoadInputUnionInputFilterConstants.RankFrom.Greatest.equals(rankFilterInfo.getRankFrom())) {
      attrComparator = attrComparator.reversed();
    }
  }

  @Override
  protected Function<T, Boolean> createAcceptor(LoadInputUnionInputFilter filterInfo) {
    // Rank membership depends on the whole sorted list, not on one value. Calling accept or
    // getAcceptor on this filter therefore throws.
    return c -> {
      throw new UnsupportedOperationException("Rank filter can't accept individual objects");
    };
  }
}
