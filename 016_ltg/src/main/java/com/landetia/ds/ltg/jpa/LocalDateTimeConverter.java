package com.landetia.ds.ltg.jpa;

import java.sql.Timestamp;
import java.time.LocalDateTime;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * autoApply makes every LocalDateTime entity attribute use this converter without a per-field
 * annotation.
 */
@Converter(autoApply = true)
public class LocalDateTimeConverter implements AttributeConverter<LocalDateTime, Timestamp> {
    /**
     * Converts a {@link LocalDateTime} to a {@link Timestamp}
     */
    @Override
    public Timestamp convertToDatabaseColumn(LocalDateTime timestamp) {
        // Null passes through unchanged, since Timestamp.valueOf would throw on null.
        return (timestamp == null ? null : Timestamp.valueOf(timestamp));
    }
    /**
     * Converts a {@link Timestamp} to a {@link LocalDateTime}
     */
    @Override
    public LocalDateTime convertToEntityAttribute(Timestamp timestamp) {
        return (timestamp == null ? null : timestamp.toLocalDateTime());
    }
}
