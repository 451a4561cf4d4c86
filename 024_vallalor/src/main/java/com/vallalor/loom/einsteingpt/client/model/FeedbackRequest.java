/*
 * Body of a feedback call, filled through setters and serialized under the annotated names, with
 * null fields left out of the JSON. Its only getters, for the generation id and the verdict, are
 * what TelemetryService reads when it logs the feedback.
 */
package com.vallalor.loom.einsteingpt.client.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

/** The user's verdict on one generation, as the generative AI service takes it. */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class FeedbackRequest {
    /**
     * Jackson writes an enum by its constant name, so the service receives "GOOD" or "BAD".
     */
    public enum FeedbackEnum {
        GOOD,
        BAD
    }

    /**
     * The id and the generation id are separate fields, set by separate setters; filling one does
     * not fill the other.
     */
    @JsonProperty("id")
    private String id;
    @JsonProperty("generationId")
    private String generationId;
    @JsonProperty("feedback")
    private FeedbackEnum feedback;
    @JsonProperty("feedbackText")
    private String feedbackText;
    @JsonProperty("source")
    private String source;
    /**
     * The map is stored as given and serialized as a nested JSON object.
     */
    @JsonProperty("appFeedback")
    private Map<String, Object> appFeedback;

    public void setId(String id) {
        this.id = id;
    }

    public String getGenerationId() {
        return generationId;
    }

    public void setGenerationId(String generationId) {
        this.generationId = generationId;
    }

    public FeedbackEnum getFeedback() {
        return feedback;
    }

    public void setFeedback(FeedbackEnum feedback) {
        this.feedback = feedback;
    }

    public void setFeedbackText(String feedbackText) {
        this.feedbackText = feedbackText;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setAppFeedback(Map<String, Object> appFeedback) {
        this.appFeedback = appFeedback;
    }
}
