/*
 * Holds one ObjectMapper, configured once in the static block and shared by every caller. It
 * writes java.time values as text through the Utils formatters, supports JDK 8 types such as
 * Optional, omits null properties, does not fail on empty beans and writes JTS geometries as
 * GeoJSON. toJson and fromJson wrap it and swallow processing errors, falling back to toString()
 * or null.
 */
package com.landetia.ds.ltg.util;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateTimeSerializer;
import com.fasterxml.jackson.datatype.jsr310.ser.ZonedDateTimeSerializer;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.Collection;
import java.util.Collections;

import javax.annotation.Nullable;

import org.n52.jackson.datatype.jts.JtsModule;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonUtils {

    private static final ObjectMapper mapper;

    private static final Logger LOG = LoggerFactory.getLogger(JsonUtils.class);

    public static final LocalDateTimeSerializer DT_SERIALIZER = new LocalDateTimeSerializer(Utils.DT_FORMATTER);
    
    public static final ZonedDateTimeSerializer ZDT_SERIALIZER = new ZonedDateTimeSerializer(Utils.ZDT_FORMATTER);

    private JsonUtils() {

    }

    static {
        mapper = new ObjectMapper();
        JavaTimeModule javaTimeModule = new JavaTimeModule();
        // These serializers replace the module defaults, so LocalDateTime and ZonedDateTime follow
        // Utils.DT_FORMATTER and Utils.ZDT_FORMATTER; turning off WRITE_DATES_AS_TIMESTAMPS keeps
        // other dates as ISO text rather than numbers.
        javaTimeModule.addSerializer(LocalDateTime.class, DT_SERIALIZER);
        javaTimeModule.addSerializer(ZonedDateTime.class, ZDT_SERIALIZER);
        mapper.registerModule(javaTimeModule);

        mapper.registerModule(new Jdk8Module());

        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);

        mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        mapper.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);

        mapper.registerModule(new JtsModule());
    }

    /**
     * Create JSON from object
     * 
     * @param obj
     *            Object to write as JSON string
     * @return object String representation in JSON format
     */
    public static String toJson(Object obj) {
        try {
            return getObjectMapper().writeValueAsString(obj);
        } catch (JsonProcessingException e) {
            LOG.warn("Failed serializing {} of {}: {}", obj, obj.getClass().getName(), e.getMessage(), e);
            // Falls back to toString() when serialization fails; a null obj does not get here,
            // since Jackson writes it as the text "null".
            return obj.toString();
        }
    }

    /**
     * Parse a JSON String into an object
     * 
     * @param json
     *            String to deserialize from JSON
     * @param clazz
     *            The Class of the resulting object
     * @param <T>
     *            Generic types
     * @return Object represented by the input JSON string if possible
     */
    @Nullable
    public static <T> T fromJson(final String json, final Class<T> clazz) {
        try {
            // Returns null both for unparseable input and for the JSON literal null; the failure
            // is logged without its stack trace.
            return getObjectMapper().readValue(json, clazz);
        } catch (IOException e) {
            LOG.warn("Failed deserializing {} in {}", json, clazz.getName());
        }
        return null;
    }

    /**
     * Null becomes an empty list, anything else an immutable one-element list.
     */
    public static <T> Collection<T> toCollection(@Nullable T obj) {
        if (obj != null) {
            return Collections.singletonList(obj);
        }
        return Collections.emptyList();
    }

    /**
     * @return the mapper
     */
    public static ObjectMapper getObjectMapper() {
        // The one shared instance, so changing its settings affects every later call.
        return mapper;
    }
}
