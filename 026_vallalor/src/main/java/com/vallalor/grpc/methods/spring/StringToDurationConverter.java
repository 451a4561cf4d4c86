/*
 * Converts configuration text to a Duration. A bare integer counts as seconds, other text is
 * parsed as an ISO-8601 duration, and anything else gives null.
 */
package com.vallalor.grpc.methods.spring;

import java.time.Duration;
import java.time.format.DateTimeParseException;

import org.springframework.core.convert.converter.Converter;

public class StringToDurationConverter implements Converter<String, Duration> {
    @Override
    public Duration convert(String source) {
        if (null == source) {
            return null;
        }
        try {
            // if a simple integer, assume seconds
            long seconds = Long.parseLong(source);
            // For example, "30" gives 30 seconds. "PT1.5S" fails the integer parse and is handled
            // by Duration.parse below.
            return Duration.ofSeconds(seconds);
        } catch (NumberFormatException e) {
            // ignore, try as durations instead...
        }
        try {
            return Duration.parse(source);
        } catch (DateTimeParseException e) {
            return null;
        }
    }
}
