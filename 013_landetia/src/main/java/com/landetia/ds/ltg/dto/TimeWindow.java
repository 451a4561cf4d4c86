/*
 * Carries a request's time range as two zoned timestamps, checked as a whole by the class-level
 * TimeWindowConstraint, and converts both ends to UTC local date-times for comparisons. Lombok
 * supplies a builder, a static of(start, end) factory and a no-arg constructor, so a window may
 * exist with either end unset. isSet and isValid report that state, and intersects tests a point
 * against the half-open range from start to end.
 */
package com.landetia.ds.ltg.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.landetia.ds.ltg.util.JsonUtils;
import com.landetia.ds.ltg.util.Utils;
import com.landetia.ds.ltg.validator.TimeWindowConstraint;

import io.swagger.v3.oas.annotations.Parameter;

import java.time.LocalDateTime;
import java.time.ZonedDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.format.annotation.DateTimeFormat;

@Data
@Builder
@AllArgsConstructor(staticName = "of")
@NoArgsConstructor
@TimeWindowConstraint
public class TimeWindow {
    @Parameter(name = "start", description = "Inclusive start date and time criterion to fetch the lightning data<br>"
            +
            "Date and time should be a string value defined by section 5.6 (Internet date-time Format) of RFC-3339 standard<br>"
            +
            "Time is up to milliseconds resolution", required = true, example = "2021-06-03T20:32:18Z")
    @DateTimeFormat(pattern = "yyyy-MM-dd'T'HH:mm:ss[.SSS][XXXXX][X]")
    ZonedDateTime start;

    @Parameter(name = "end", description = "Exclusive end date and time criterion to fetch the lightning data<br>"
            +
            "Date and time should be a string value defined by section 5.6 (Internet date-time Format) of RFC-3339 standard<br>"
            +
            "Time is up to milliseconds resolution", required = true, example = "2021-06-03T21:48:04Z")
    @DateTimeFormat(pattern = "yyyy-MM-dd'T'HH:mm:ss[.SSS][XXXXX][X]")
    ZonedDateTime end;

    @JsonIgnore
    public boolean isSet() {
        return start != null && end != null;
    }

    @JsonIgnore
    public boolean isValid() {
        // An end equal to start fails, so a zero-length window is not valid.
        return isSet() && end.isAfter(start);
    }

    public LocalDateTime startDt() {
        // Both ends go through the same Utils.getUtcTime conversion, so intersects compares values
        // in one time basis.
        return Utils.getUtcTime(start);
    }

    public LocalDateTime endDt() {
        return Utils.getUtcTime(end);
    }

    @Override
    public String toString() {
        // Serialising through JsonUtils keeps isSet and isValid out of the output because of
        // @JsonIgnore; otherwise Jackson would treat them as set and valid properties.
        return JsonUtils.toJson(this);
    }

    public boolean intersects(final LocalDateTime dt) {
        // The start is inclusive and the end exclusive: for a window from 20:00 to 21:00, 20:00 is
        // inside and 21:00 is not. A null dt throws in compareTo.
        return startDt().compareTo(dt) <= 0 && endDt().compareTo(dt) > 0;
    }
}
