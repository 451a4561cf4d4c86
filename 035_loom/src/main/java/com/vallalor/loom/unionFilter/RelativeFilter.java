/*
 * Accepts epoch-millisecond attribute values that fall inside a time window placed relative to an
 * anchor. createAcceptor picks the anchor and unit, truncates the anchor to the start of that
 * unit's period, and derives a start and end for the chosen window kind. It then hands the check
 * to a RangeFilter with an inclusive start and an exclusive end. The window is computed once, when
 * the filter is constructed, so "now" is fixed at that moment.
 */
package com.vallalor.loom.unionFilter;

import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputFilter;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputFilterConstants;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputRangeFilter;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputRelativeFilter;
import com.vallalor.loom.lang.api.types.TypeConverter;

import java.time.ZonedDateTime;
import java.time.temporal.TemporalUnit;
import java.util.function.Function;

public class RelativeFilter<V> extends AbstractFilter<V, Long> {
  public RelativeFilter(LoadInputUnionInputFilter filterInfo, Function<V, Long> attrExtractor) {
    super(filterInfo, attrExtractor);
  }

  @Override
  protected Function<Long, Boolean> createAcceptor(LoadInputUnionInputFilter filterInfo) {
    LoadInputUnionInputRelativeFilter relativeFilterInfo = (LoadInputUnionInputRelativeFilter) filterInfo;
    LoadInputUnionInputFilterConstants.RelativeFilterType filterType = relativeFilterInfo.getRelativeFilterType();
    boolean isAnchored = LoadInputUnionInputFilterConstants.AnchorStatus.Anchored.equals(relativeFilterInfo.getAnchorStatus());
    ZonedDateTime anchorDatetime;
    // The stored anchor is used only when the filter is anchored and a value is present. Otherwise
    // the clock time at construction is used.
    if (isAnchored && relativeFilterInfo.getAnchorValue() != null) {
      anchorDatetime = TypeConverter.convertToDateTime(relativeFilterInfo.getAnchorValue());
    } else {
      // Default to using the current time
      anchorDatetime = TypeConverter.convertToDateTime(System.currentTimeMillis());
    }

    LoadInputUnionInputFilterConstants.Unit datetimeUnit;
    // A missing unit, or one without a TemporalUnit, falls back to milliseconds so the plus and
    // minus calls below always have a unit.
    if (relativeFilterInfo.getUnits() != null && relativeFilterInfo.getUnits().getDatetimeUnit() != null) {
      datetimeUnit = relativeFilterInfo.getUnits();
    } else {
      datetimeUnit = LoadInputUnionInputFilterConstants.Unit.Milliseconds;
    }
    TemporalUnit temporalUnit = datetimeUnit.getDatetimeUnit();
    ZonedDateTime start;
    ZonedDateTime end;
    // With Days and an anchor at 14:30, Previous spans yesterday 00:00 to today 00:00. Current
    // spans today 00:00 to tomorrow 00:00. Next spans tomorrow 00:00 to the following midnight.
    switch (filterType) {
      case Previous:
        start = FileFilterUtils.truncateDateTime(anchorDatetime, datetimeUnit).minus(1, temporalUnit);
        end = FileFilterUtils.truncateDateTime(anchorDatetime, datetimeUnit);
        break;
      case Current:
        start = FileFilterUtils.truncateDateTime(anchorDatetime, datetimeUnit);
        end = FileFilterUtils.truncateDateTime(anchorDatetime, datetimeUnit).plus(1, temporalUnit);
        break;
      case Next:
        start = FileFilterUtils.truncateDateTime(anchorDatetime, datetimeUnit).plus(1, temporalUnit);
        end = FileFilterUtils.truncateDateTime(anchorDatetime, datetimeUnit).plus(2, temporalUnit);
        break;
      case LastMultiple:
        // Covers the current period plus the n-1 before it. With n=3 days and an anchor at 14:30,
        // that is two days back at 00:00 up to tomorrow 00:00. With n=0, start equals end, so the
        // window is empty.
        start = FileFilterUtils.truncateDateTime(anchorDatetime, datetimeUnit).minus(relativeFilterInfo.getLastTimeIntervals() - 1, temporalUnit);
        end = FileFilterUtils.truncateDateTime(anchorDatetime, datetimeUnit).plus(1, temporalUnit);
        break;
      case NextMultiple:
        start = FileFilterUtils.truncateDateTime(anchorDatetime, datetimeUnit);
        // Includes the current period. With n=2 days, the window runs from today 00:00 to 00:00
        // two days later.
        end = FileFilterUtils.truncateDateTime(anchorDatetime, datetimeUnit).plus(relativeFilterInfo.getNextTimeIntervals(), temporalUnit);
        break;
      case PeriodToDate:
        start = FileFilterUtils.truncateDateTime(anchorDatetime, datetimeUnit);
        // The end is always one day past the anchor, whatever the unit. For Months with an anchor
        // on day 10 at 14:30, the window runs from day 1 00:00 to day 11 14:30.
        end = anchorDatetime.plusDays(1);
        break;
      default:
        throw new IllegalArgumentException("Unexpected value: " + filterType);
    }
    // Bounds are raw epoch milliseconds with null units, so no size scaling applies. The extractor
    // must therefore yield epoch milliseconds.
    RangeFilter<V> composedRelativeFilter = new RangeFilter<>(
        new LoadInputUnionInputRangeFilter(
            LoadInputUnionInputFilterConstants.FilterInclusivity.Inclusive,
            filterInfo.getAttribute(),
            LoadInputUnionInputFilterConstants.RangeFilterType.Range, start.toInstant().toEpochMilli(),
            null,
            LoadInputUnionInputFilterConstants.FilterInclusivity.Inclusive,
            end.toInstant().toEpochMilli(),
            null,
            LoadInputUnionInputFilterConstants.FilterInclusivity.Exclusive),
        attrExtractor);
    // Only the acceptor is kept; this filter's sort order stays the ascending default.
    return composedRelativeFilter.attrAcceptor;
  }
}
