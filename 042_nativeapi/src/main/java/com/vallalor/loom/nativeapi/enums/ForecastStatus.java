/*
 * Lists 27 constants, each tied to an "fs-" prefixed hyphenated string; Jackson serializes a
 * constant as that string and deserializes by passing the string to forValue. A new constant needs
 * a distinct string, because forValue returns the first constant whose string matches.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum ForecastStatus {
    fsValid("fs-valid"),
    fsInvalidDatetime("fs-invalid-datetime"),
    fsInvalidResponse("fs-invalid-response"),
    fsNeedMoreData("fs-need-more-data"),
    fsTimeSeriesTooShort("fs-time-series-too-short"),
    fsTimeSeriesIrregular("fs-time-series-irregular"),
    fsNullDatetime("fs-null-datetime"),
    fsNullResponse("fs-null-response"),
    fsMetadataInvalid("fs-metadata-invalid"),
    fsNoResponse("fs-no-response"),
    fsExcessData("fs-excess-data"),
    fsExcessPartitions("fs-excess-partitions"),
    fsDimensionInvalid("fs-dimension-invalid"),
    fsTablecalcInvalid("fs-tablecalc-invalid"),
    fsTimeSeriesTooIrregular("fs-time-series-too-irregular"),
    fsAggregateFilter("fs-aggregate-filter"),
    fsDisaggregateResponse("fs-disaggregate-response"),
    fsPercentageInvalid("fs-percentage-invalid"),
    fsTotalInvalid("fs-total-invalid"),
    fsExcessDatetime("fs-excess-datetime"),
    fsDateAggIncompatible("fs-date-agg-incompatible"),
    fsTimeSeriesNotPositive("fs-time-series-not-positive"),
    fsRequestedModelInvalid("fs-requested-model-invalid"),
    fsTooShortForSeason("fs-too-short-for-season"),
    fsRequestedModelUnstable("fs-requested-model-unstable"),
    fsUndefined("fs-undefined"),
    fsInputTableReturned("fs-input-table-returned");

    /**
     * Assigned once in the constructor from the literal beside each constant; getCommandArgString
     * returns it unchanged.
     */
    private String m_commandArgString;

    private ForecastStatus(String commandArgString) {
        m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString() {
        return m_commandArgString;
    }

    @JsonCreator
    public static ForecastStatus forValue(String strValue) {
        // values() yields constants in declaration order, so fsInputTableReturned is found only
        // after comparing all 26 earlier strings, and a miss costs all 27 comparisons before the
        // throw.
        for (ForecastStatus val : ForecastStatus.values()) {
            if (strValue.equals(val.getCommandArgString())) {
                return val;
            }
        }
        throw new RuntimeException("Unrecognized ForecastStatus value '" + strValue + "'");
    }
}
