package com.vallalor.grpc.interceptors.logging;

/**
 * Generates the ids of request traces.
 */
public interface IRequestTraceIdGenerator {
    String generateId();
}
