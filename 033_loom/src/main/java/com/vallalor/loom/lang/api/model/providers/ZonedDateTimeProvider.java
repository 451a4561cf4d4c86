package com.vallalor.loom.lang.api.model.providers;

import com.vallalor.loom.common.datetimes.DateTimeUtils;

import java.time.ZonedDateTime;

/**
 * Interface for getters that provide datetime values as {@link ZonedDateTime}.
 */
public interface ZonedDateTimeProvider {

    /**
     * Treats value as a Unix epoch count and converts it with DateTimeUtils.fromUnixEpoch.
     */
    static ZonedDateTime valueToDate(long value){
        return DateTimeUtils.fromUnixEpoch(value);
    }

    ZonedDateTime getAsDate(int i);

}
