/*
 * Groups the enums that the filter classes use for type tags, attributes and settings. Each Unit
 * carries either a java.time TemporalUnit or a byte multiplier, and the other value is null, so
 * callers can tell a time unit from a size unit by which getter is non-null. FilterInclusivity
 * maps its two constants onto a Boolean.
 */
package com.vallalor.loom.doc.fileformat.v2022_2_1;

import java.time.temporal.ChronoUnit;
import java.time.temporal.IsoFields;
import java.time.temporal.TemporalUnit;

public final class LoadInputUnionInputFilterConstants {

    /**
     * Time constants leave sizeUnit null, and size constants leave datetimeUnit null. Size
     * multipliers are powers of 1024. For example, Megabytes is 1024 * 1024 = 1048576 bytes, and
     * Terabytes is 1024^4 = 1099511627776, which still fits in a long.
     */
    public enum Unit {
        Years(ChronoUnit.YEARS),
        Quarters(IsoFields.QUARTER_YEARS),
        Months(ChronoUnit.MONTHS),
        Weeks(ChronoUnit.WEEKS),
        Days(ChronoUnit.DAYS),
        Hours(ChronoUnit.HOURS),
        Minutes(ChronoUnit.MINUTES),
        Seconds(ChronoUnit.SECONDS),
        Milliseconds(ChronoUnit.MILLIS),
        Bytes(1L),
        Kilobytes(1024L),
        Megabytes(1024L * 1024L),
        Gigabytes(1024L * 1024L * 1024L),
        Terabytes(1024L * 1024L * 1024L * 1024L);

        private final TemporalUnit datetimeUnit;
        private final Long sizeUnit;

        Unit(TemporalUnit datetimeUnit) {
            this.datetimeUnit = datetimeUnit;
            this.sizeUnit = null;
        }

        /**
         * The long-valued constants use this constructor, and the value is boxed into the Long
         * field.
         */
        Unit(long sizeUnit) {
            this.sizeUnit = sizeUnit;
            this.datetimeUnit = null;
        }

        public TemporalUnit getDatetimeUnit() {
            return datetimeUnit;
        }

        public Long getSizeUnit() {
            return sizeUnit;
        }
    }

    public enum FilterInclusivity {
        Inclusive(true),
        Exclusive(false);

        private final Boolean isInclusive;

        FilterInclusivity(Boolean isInclusive) {
            this.isInclusive = isInclusive;
        }

        /**
         * Returns true for Inclusive and false for Exclusive.
         */
        public Boolean toBool() {
            return this.isInclusive;
        }
    }

    public enum Operator {
        Equal,
        Greater,
        GreaterEqual,
        Lesser,
        LesserEqual,
    }

    public enum AnchorStatus {
        Anchored,
        Unanchored
    }

    public enum RankFrom {
        Greatest,
        Least
    }

    public enum RelativeFilterType {
        Previous,
        Current,
        Next,
        LastMultiple,
        NextMultiple,
        PeriodToDate
    }

    public enum RangeFilterType {
        Range,
        Minimum,
        Maximum
    }

    public enum FilterAttribute {
        FileName,
        SheetName,
        TableName,
        Size,
        DateCreated,
        DateModified,
        DateAccessed
    }

    /**
     * The constant names match the subtype names registered on LoadInputUnionInputFilter, so the
     * enum value and the Jackson type id are the same text.
     */
    public enum FilterType {
        Regex,
        Relative,
        Range,
        Rank,
        Simple
    }
}
