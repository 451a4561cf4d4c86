/*
 * Immutable holder of one request's local, global and parent trace ids and client name. Classes in
 * the package read its fields directly.
 */
package com.vallalor.grpc.interceptors.logging;

/**
 * The trace ids of one request, as read by RequestTraceServerInterceptor.
 */
final class RequestTraceData {
    final String m_localTraceId;
    final String m_globalTraceId;
    final String m_parentTraceId;
    final String m_clientName;

    RequestTraceData(String localTraceId, String globalTraceId, String parentTraceId, String clientName) {
        m_localTraceId = localTraceId;
        m_globalTraceId = globalTraceId;
        m_parentTraceId = parentTraceId;
        m_clientName = clientName;
    }
}
