/*
 * Immutable feedback body the client posts, built by Jackson through the annotated constructor, so
 * each JSON property feeds one argument and a missing property arrives as null.
 * CopilotFeedbackRequestAdaptor reads it through the getters on each call, turning the verdict
 * into GOOD only for exactly "GOOD" and copying source into the app feedback map.
 */
package com.vallalor.loom.einsteingpt.client.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

/** The user's feedback ("GOOD" or "BAD") on one generated answer. */
public class UserFeedbackRequest {
    @JsonProperty("generationId")
    private final String generationId;
    @JsonProperty("feedback")
    private final String feedback;
    @JsonProperty("feedbackText")
    private final String feedbackText;
    @JsonProperty("appFeedback")
    private final Map<String, Object> appFeedback;
    @JsonProperty("source")
    private final String source;

    @JsonCreator
    public UserFeedbackRequest(@JsonProperty("generationId") String generationId,
                               @JsonProperty("feedback") String feedback,
                               @JsonProperty("feedbackText") String feedbackText,
                               @JsonProperty("appFeedback") Map<String, Object> appFeedback,
                               @JsonProperty("source") String source) {
        this.generationId = generationId;
        // Kept as the raw string with no check here, so "good", "BAD" or null all pass through
        // unchanged.
        this.feedback = feedback;
        this.feedbackText = feedbackText;
        // The map is stored as given, not copied; the adaptor copies it before adding "source".
        this.appFeedback = appFeedback;
        this.source = source;
    }

    public String getGenerationId() {
        return generationId;
    }

    public String getFeedback() {
        return feedback;
    }

    public String getFeedbackText() {
        return feedbackText;
    }

    public Map<String, Object> getAppFeedback() {
        return appFeedback;
    }

    /** Where in the app the feedback was given. */
    public String getSource() {
        return source;
    }
}
