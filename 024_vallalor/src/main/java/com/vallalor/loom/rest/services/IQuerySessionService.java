/*
 * Manages the lifecycle of a FlowEditSession: create it for an actor, refresh it with a new
 * ticket, and remove it.
 */
package com.vallalor.loom.rest.services;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.SessionInfoUserDetails;
import com.vallalor.loom.floweditor.exceptions.FlowEditSessionInitializeException;
import com.vallalor.microservices.common.v1.Actor;

import java.sql.Timestamp;
import java.util.Optional;

public interface IQuerySessionService {
    /**
     * The user ticket is optional and base64-encoded; tenant, site and session ids are plain
     * strings.
     */
    FlowEditSession createSession(
            Actor actor,
            String tenantId,
            String siteId,
            String sessionId,
            Timestamp detectedAt,
            Optional<String> userTicketBase64,
            SessionInfoUserDetails userDetails) throws FlowEditSessionInitializeException;

    /**
     * Refreshing can fail with the same initialization exception as creation.
     */
    FlowEditSession refreshSession(FlowEditSession flowEditSession, String newTicketBase64) throws FlowEditSessionInitializeException;

    void removeSession(FlowEditSession flowEditSession);
}
