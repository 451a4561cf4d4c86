/* Stand-in for the discovery engine's JsonProcessorBuilder: builds a JSON reader on Jackson. */
package com.fennerix.jackson.json;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;

public class JsonProcessorBuilder {

    public JsonProcessor jacksonProcessor() {
        return new JsonProcessor(new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES));
    }

    public static class JsonProcessor {

        private final ObjectMapper mapper;

        JsonProcessor(ObjectMapper mapper) {
            this.mapper = mapper;
        }

        public <T> T read(InputStream in, Class<T> type) throws JsonProcessorException {
            try {
                return mapper.readValue(in, type);
            } catch (IOException e) {
                throw new JsonProcessorException("Failed to read " + type.getSimpleName(), e);
            }
        }
    }
}
