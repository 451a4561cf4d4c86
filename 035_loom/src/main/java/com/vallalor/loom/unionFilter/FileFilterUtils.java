/*
 * Filters and orders union inputs in place using the configured filter list, applying each filter
 * in sequence. Each filter is built from its descriptor through createFileFilter, and
 * fileAttrExtractor supplies the input attribute it reads. Every filter also contributes its
 * comparator to one growing sort order, which is applied at the end. The remaining helpers scale
 * sizes by a unit, truncate date-times to a unit boundary, and turn plain file or sheet patterns
 * into regex filter descriptors.
 */
package com.vallalor.loom.unionFilter;

import com.vallalor.loom.doc.fileformat.parameters.BoolParameter;
import com.vallalor.loom.doc.fileformat.v2022_2_1.InputUnionInputPresModel;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputFilter;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputFilterConstants;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputRankFilter;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputRegexFilter;
import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.vallalor.loom.lang.operations.RichRelativeDateFilterCompiler;

import java.time.ZonedDateTime;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

public class FileFilterUtils {
  /**
   * Mutates inputPresModels directly, so the caller must pass a modifiable list. A null or empty
   * input list is left untouched.
   */
  public static void filterInputs(List<InputUnionInputPresModel> inputPresModels, List<LoadInputUnionInputFilter> inputFilters) {
    if (inputPresModels == null || inputPresModels.isEmpty()) return;
    // With no filters, only the inputs' natural order is applied. An empty filter list gives the
    // same result through the final sort.
    if (inputFilters == null) {
      Collections.sort(inputPresModels);
      return;
    }

    // Natural order is the last tie-breaker; each filter below prepends its own key in front of
    // it.
    Comparator<InputUnionInputPresModel> inputComparator = InputUnionInputPresModel::compareTo;
    for (LoadInputUnionInputFilter filterInfo : listNonEmptyFilters(inputFilters)) {
      AbstractFilter<InputUnionInputPresModel, ?> filter = createFileFilter(filterInfo);
      LoadInputUnionInputFilterConstants.FilterType filterType = filterInfo.getFilterType();
      LoadInputUnionInputFilterConstants.FilterInclusivity filterInclusivity = filterInfo.getIsInclusive();

      // The latest filter becomes the primary sort key. For example, filters [size range,
      // file-name regex] produce file-name order, then size, then natural order.
      inputComparator = filter.getAttrComparator()
          .thenComparing(inputComparator);

      // Rank filters are handled here because their acceptor throws. For non-rank filters, the
      // removeIf below drops an input when accept(input) equals "is exclusive". So an inclusive
      // filter removes rejected inputs, and an exclusive filter removes accepted ones.
      if (LoadInputUnionInputFilterConstants.FilterType.Rank.equals(filterType)) {
        // got to special case the rank filter, figure out which inputs this filter ranks, then keep or remove them all
        LoadInputUnionInputRankFilter rankFilterInfo = (LoadInputUnionInputRankFilter)filterInfo;
        inputPresModels.sort(inputComparator);
        // The limit is clamped to the list size. With 5 inputs, a limit of 3 ranks the first three
        // after sorting, and a limit of 10 ranks all five.
        List<InputUnionInputPresModel> rankedInputUnionInputs = inputPresModels.subList(0, Math.min(rankFilterInfo.getLimit(), inputPresModels.size()));
        if (LoadInputUnionInputFilterConstants.FilterInclusivity.Inclusive.equals(filterInclusivity)) {
          inputPresModels.retainAll(rankedInputUnionInputs);
        } else {
          inputPresModels.removeAll(rankedInputUnionInputs);
        }
      } else {
        // inclusive remove it if we don't accept it exclusive remove it if we do accept it
        inputPresModels.removeIf(input -> LoadInputUnionInputFilterConstants.FilterInclusivity.Exclusive.equals(filterInclusivity) == filter.accept(input));
      }
    }
    // The final order uses every applied filter's comparator, including rank filters.
    inputPresModels.sort(inputComparator);
  }

  /**
   * The extractor casts are unchecked, so an attribute whose getter returns a different type is
   * not rejected here. A null filter type makes the switch throw NullPointerException.
   */
  public static AbstractFilter<InputUnionInputPresModel, ? extends Comparable<?>> createFileFilter(
      LoadInputUnionInputFilter filterInfo) {
    LoadInputUnionInputFilterConstants.FilterAttribute attr = filterInfo.getAttribute();
    switch (filterInfo.getFilterType()) {
      case Regex:
        return new RegexFilter<>(filterInfo, (Function<InputUnionInputPresModel, String>) fileAttrExtractor(attr));
      case Relative:
        return new RelativeFilter<>(filterInfo, (Function<InputUnionInputPresModel, Long>) fileAttrExtractor(attr));
      case Range:
        return new RangeFilter<>(filterInfo, (Function<InputUnionInputPresModel, Long>) fileAttrExtractor(attr));
      case Rank:
        return new RankFilter(filterInfo, fileAttrExtractor(attr));
      case Simple:
        return new SimpleFilter<>(filterInfo, (Function<InputUnionInputPresModel, Long>) fileAttrExtractor(attr));
    }
    // Reached only for a filter type with no case above.
    throw new IllegalArgumentException("Unexpected value: " + filterInfo.getFilterType());
  }

  /**
   * Returns a getter for one input attribute. Callers cast the result to the value type their
   * filter expects.
   */
  public static Function<InputUnionInputPresModel, ?> fileAttrExtractor(LoadInputUnionInputFilterConstants.FilterAttribute attribute) {
    switch (attribute) {
      case FileName:
        return InputUnionInputPresModel::getFileName;
      case SheetName:
        return InputUnionInputPresModel::getSheetName;
      case TableName:
        return InputUnionInputPresModel::getTableName;
      case Size:
        return InputUnionInputPresModel::getSize;
      case DateCreated:
        return InputUnionInputPresModel::getDateCreated;
      case DateModified:
        return InputUnionInputPresModel::getDateModified;
      case DateAccessed:
        return InputUnionInputPresModel::getDateAccessed;
    }
    throw new IllegalArgumentException("Unexpected value: " + attribute);
  }

  public static Long sizeUnitConversion(Long size, LoadInputUnionInputFilterConstants.Unit unit) {
    // A missing unit, or a unit with no size factor, leaves the value unscaled. Otherwise size 3
    // with factor f becomes 3*f. A null size with a size unit fails on unboxing, and Long
    // multiplication wraps silently on overflow.
    if (unit == null || unit.getSizeUnit() == null) return size;
    return size * unit.getSizeUnit();
  }

  /**
   * Rounds down to the start of the unit's period. A null unit makes the switch throw
   * NullPointerException.
   */
  public static ZonedDateTime truncateDateTime(ZonedDateTime datetime, LoadInputUnionInputFilterConstants.Unit datetimeUnit) {
    switch (datetimeUnit) {
      case Milliseconds:
      case Seconds:
      case Minutes:
      case Hours:
      case Days:
        // ZonedDateTime.truncatedTo only accepts units up to a day, so the coarser units below
        // take a separate path.
        return datetime.truncatedTo(datetimeUnit.getDatetimeUnit());
      case Weeks:
      case Months:
      case Quarters:
      case Years:
        try {
          // Passes the enum constant's ordinal, so reordering the Unit constants changes what this
          // call receives. The checked exception is rethrown unchecked.
          return RichRelativeDateFilterCompiler.startOfTimeInterval(datetime, datetimeUnit.ordinal());
        } catch (LangUserException e) {
          throw new IllegalArgumentException("Unexpected value: " + datetimeUnit);
        }
      default:
        throw new IllegalArgumentException("Unexpected value: " + datetimeUnit);
    }
  }

  private static LoadInputUnionInputFilterConstants.FilterInclusivity inclusivityFromBoolParameter(BoolParameter isInclusive) {
    // Anything other than FALSE, including null, counts as inclusive.
    return !BoolParameter.FALSE.equals(isInclusive) ? LoadInputUnionInputFilterConstants.FilterInclusivity.Inclusive : LoadInputUnionInputFilterConstants.FilterInclusivity.Exclusive;
  }

  public static LoadInputUnionInputRegexFilter filePatternToFilter(String filePattern, BoolParameter isInclusivePattern) {
    return new LoadInputUnionInputRegexFilter(inclusivityFromBoolParameter(isInclusivePattern), LoadInputUnionInputFilterConstants.FilterAttribute.FileName, filePattern);
  }

  public static LoadInputUnionInputRegexFilter sheetPatternToFilter(String sheetPattern, BoolParameter isInclusivePattern) {
    return new LoadInputUnionInputRegexFilter(inclusivityFromBoolParameter(isInclusivePattern), LoadInputUnionInputFilterConstants.FilterAttribute.SheetName, sheetPattern);
  }

  public static boolean isFilterEmptyRegex(LoadInputUnionInputFilter filter) {
    // True only for a regex filter whose pattern is null or empty. The cast runs only after the
    // type check succeeds, and a whitespace-only pattern is not treated as empty here.
    return LoadInputUnionInputFilterConstants.FilterType.Regex.equals(filter.getFilterType()) && (((LoadInputUnionInputRegexFilter)filter).getPattern() == null || ((LoadInputUnionInputRegexFilter)filter).getPattern().isEmpty());
  }

  public static List<LoadInputUnionInputFilter> listNonEmptyFilters(List<LoadInputUnionInputFilter> filters) {
    // Returns a new list without empty regex filters, so those impose neither a predicate nor a
    // sort key. A null list throws.
    return filters.stream().filter(filterInfo -> !isFilterEmptyRegex(filterInfo)).collect(Collectors.toList());
  }
}
