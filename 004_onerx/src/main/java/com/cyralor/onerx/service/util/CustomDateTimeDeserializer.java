/*
 * Converts JSON strings into LocalDateTime for Jackson. By default it uses the pattern
 * "dd-MMM-yyyy HH:mm:ss". As a ContextualDeserializer, it is given a separate instance for each
 * property whose @JsonFormat carries a non-blank pattern, and that instance parses with the
 * property's own pattern. Blank text becomes null, and text that does not match becomes an
 * InvalidFormatException naming the expected pattern.
 */
package com.cyralor.onerx.service.util;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.deser.ContextualDeserializer;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

import org.apache.commons.lang3.StringUtils;

public class CustomDateTimeDeserializer extends JsonDeserializer<LocalDateTime> implements ContextualDeserializer {
    /**
     * formatter and pattern always describe the same format. pattern is kept only so the error
     * message can show the expected format.
     */
    private DateTimeFormatter formatter;
    private String pattern;

    public CustomDateTimeDeserializer() {
        this.pattern = "dd-MMM-yyyy HH:mm:ss";
        // ofPattern uses the JVM default locale, so the month abbreviations accepted for MMM
        // depend on that locale.
        this.formatter = DateTimeFormatter.ofPattern("dd-MMM-yyyy HH:mm:ss");
    }

    private CustomDateTimeDeserializer(DateTimeFormatter formatter, String pattern) {
        this.formatter = formatter;
        this.pattern = pattern;
    }

    @Override
    public JsonDeserializer<?> createContextual(DeserializationContext ctxt, BeanProperty property)
            throws JsonMappingException {
        // property is null when the value is not bound to a bean property, for example at the root
        // of the document. In that case the default-pattern instance is used.
        if (property != null) {
            JsonFormat jsonFormat = property.getAnnotation(JsonFormat.class);
            if (jsonFormat != null && StringUtils.isNotBlank(jsonFormat.pattern())) {
                String newPattern = jsonFormat.pattern();
                try {
                    DateTimeFormatter newFormatter = DateTimeFormatter.ofPattern(newPattern);
                    // A new instance is returned instead of changing this one, so other properties
                    // that share the base deserializer keep the default pattern.
                    return new CustomDateTimeDeserializer(newFormatter, newPattern);
                } catch (IllegalArgumentException e) {
                    // A malformed @JsonFormat pattern fails when Jackson builds the deserializer
                    // for that property, before any value is read.
                    throw JsonMappingException.from(ctxt, "Invalid date format pattern in @JsonFormat: " + newPattern, e);
                }
            }
        }
        return this;
    }

    @Override
    public LocalDateTime deserialize(JsonParser p, DeserializationContext ctxt)
            throws IOException {
        String dateStr = p.getText();
        // Blank text, including whitespace only, yields null rather than an error.
        if (StringUtils.isBlank(dateStr)) {
            return null;
        }
        try {
            // parse must consume the whole string and needs both date and time fields. A date-only
            // value fails against the default pattern.
            return LocalDateTime.parse(dateStr, formatter);
        } catch (DateTimeParseException e) {
            throw InvalidFormatException.from(p, "Invalid date format. Expected: " + pattern, dateStr, LocalDateTime.class);
        }
    }
}
