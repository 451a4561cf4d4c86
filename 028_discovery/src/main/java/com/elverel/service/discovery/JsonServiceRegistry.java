/*
 * Parses a fixed JSON text into instances. The text is kept at construction and parsed only on
 * fetch, so malformed text fails at the first fetch, not in the constructor. Every fetch parses
 * the same text again, and start does nothing.
 */
package com.elverel.service.discovery;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.vallalor.service.discovery.ServiceInstanceInfo;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * A registry given as JSON text: an array of instances, each
 * {"service": "...", "id": "...", "host": "...", "ports": {"grpc": 9000, ...}}.
 */
public class JsonServiceRegistry implements ServiceRegistry {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final String m_json;
    private volatile List<ServiceInstanceInfo> m_instances = Collections.emptyList();

    public JsonServiceRegistry(String json) {
        m_json = json;
    }

    @Override
    public void fetch() {
        m_instances = parse(m_json);
    }

    @Override
    public void start() {
    }

    @Override
    public List<ServiceInstanceInfo> getInstances() {
        return m_instances;
    }

    /**
     * @throws IllegalArgumentException if the text is not such an array
     */
    static List<ServiceInstanceInfo> parse(String json) {
        try {
            // Jackson binds Entry's public fields by key. With this default mapper, a key Entry
            // lacks makes parsing fail, and a missing key leaves its field at its initial value.
            List<Entry> entries = MAPPER.readValue(json, new TypeReference<List<Entry>>() {});
            // An explicit "ports": null overrides the field's empty map with null, so it is mapped
            // back to an empty map here.
            return entries.stream()
                    .map(e -> new ServiceInstanceInfo(e.service, e.id, e.host, e.ports == null ? Collections.emptyMap() : e.ports))
                    .collect(Collectors.toUnmodifiableList());
        } catch (JsonProcessingException e) {
            // getOriginalMessage gives Jackson's message without the location text appended.
            throw new IllegalArgumentException("Invalid service registry JSON: " + e.getOriginalMessage(), e);
        }
    }

    private static final class Entry {
        public String service;
        public String id;
        public String host;
        public Map<String, Integer> ports = new LinkedHashMap<>();
    }
}
