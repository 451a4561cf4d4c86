package com.vallalor.loom.common;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

/**
 * The shared JSON settings of flow documents. Callers copy {@link #OBJECT_MAPPER} and register
 * their own modules on the copy, so this mapper stays unchanged.
 */
public final class LoomJsonSerialization {
    /**
     * Properties a newer writer added are skipped on read; empty beans and null map values are
     * allowed on write.
     */
    public static final ObjectMapper OBJECT_MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
            .setSerializationInclusion(JsonInclude.Include.ALWAYS);

    private LoomJsonSerialization() {
    }
}
