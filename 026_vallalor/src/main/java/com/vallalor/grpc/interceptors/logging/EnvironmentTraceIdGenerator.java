package com.vallalor.grpc.interceptors.logging;

import java.util.UUID;

import org.springframework.stereotype.Component;

/**
 * Generates a random UUID per id, prefixed with the pod name when the POD_NAME environment variable
 * is set, so that ids show where the trace began.
 */
@Component
public class EnvironmentTraceIdGenerator implements IRequestTraceIdGenerator {
    private final String m_prefix;

    public EnvironmentTraceIdGenerator() {
        String podName = System.getenv("POD_NAME");
        m_prefix = (podName == null || podName.isEmpty()) ? "" : podName + "-";
    }

    @Override
    public String generateId() {
        return m_prefix + UUID.randomUUID();
    }
}
