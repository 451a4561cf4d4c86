/*
 * Turns assistant conversations and copilot feedback into structured log events. Each method fills
 * an insertion-ordered attribute map and logs it at info level under one of two event types. The
 * two feedback overloads differ only in the route they record and the request class they read, and
 * Java picks between them at compile time by the argument's declared type. The only shared state
 * is the static logger and the event-type constants.
 */
package com.vallalor.loom.einsteingpt.copilot.telemetry;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.contentservice.client.model.FeedbackRequest;
import com.vallalor.loom.einsteingpt.client.auth.EinsteinFeatureId;
import com.vallalor.structuredlogging.EventType;
import com.vallalor.structuredlogging.StructuredLogger;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * Records the calculation assistant's conversations and the copilot's feedback as structured log
 * events, one a call, tied to the request and the flow-edit session.
 */
@Service
public class TelemetryService {
    /**
     * Both event types are resolved from their names once, when the class loads.
     */
    static final EventType CALC_ASSISTANT_CONVERSATION = EventType.fromString("calc-assistant-conversation");
    static final EventType COPILOT_FEEDBACK = EventType.fromString("copilot-feedback");

    private static final StructuredLogger structuredLogger = StructuredLogger.getLogger(TelemetryService.class);

    public void sendCalcAssistantConversationsTelemetry(String requestId, String conversationId,
                                                        FlowEditSession flowEditSession, String prompt,
                                                        String response, String errorMessage) {
        Map<String, Object> attributes = new LinkedHashMap<>();
        attributes.put("requestId", requestId);
        attributes.put("conversationId", conversationId);
        // A null session still yields an event, with null session and site ids.
        attributes.put("flowEditSessionId", flowEditSession == null ? null : flowEditSession.getSessionId());
        attributes.put("siteLuid", flowEditSession == null ? null : flowEditSession.getSiteLuid());
        attributes.put("prompt", prompt);
        attributes.put("response", response);
        // Success follows from the error: null or "" counts as success, any other text, even " ",
        // as failure.
        attributes.put("success", errorMessage == null || errorMessage.isEmpty());
        attributes.put("error", errorMessage);
        structuredLogger.info(CALC_ASSISTANT_CONVERSATION, attributes);
    }

    /** Feedback sent straight to the generative AI service. */
    public void sendCopilotFeedbackTelemetry(EinsteinFeatureId featureId,
                                             com.vallalor.loom.einsteingpt.client.model.FeedbackRequest feedback) {
        Map<String, Object> attributes = new LinkedHashMap<>();
        // featureId must not be null; value() gives the wire name, e.g. "PrepCopilot" for Copilot.
        attributes.put("feature", featureId.value());
        // The route tells this direct path apart from the content-service overload below.
        attributes.put("route", "einstein");
        attributes.put("generationId", feedback.getGenerationId());
        // The enum is logged as set on the request, or null if it never was.
        attributes.put("feedback", feedback.getFeedback());
        structuredLogger.info(COPILOT_FEEDBACK, attributes);
    }

    /** Feedback sent through the content service. */
    public void sendCopilotFeedbackTelemetry(EinsteinFeatureId featureId, FeedbackRequest feedback) {
        Map<String, Object> attributes = new LinkedHashMap<>();
        attributes.put("feature", featureId.value());
        attributes.put("route", "content-service");
        attributes.put("generationId", feedback.getGenerationId());
        // For a CopilotFeedbackRequestAdaptor this is GOOD only when the user sent exactly "GOOD",
        // otherwise BAD.
        attributes.put("feedback", feedback.getFeedback());
        structuredLogger.info(COPILOT_FEEDBACK, attributes);
    }
}
