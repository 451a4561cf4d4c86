package com.vallalor.loom.einsteingpt.copilot.adapter;

import com.vallalor.loom.contentservice.client.model.FeedbackRequest;
import com.vallalor.loom.einsteingpt.client.model.UserFeedbackRequest;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Maps a user's feedback on a copilot answer onto the content-service request, reading the wrapped
 * request on each call. The place in the app the feedback came from travels in the app feedback
 * as "source".
 */
public class CopilotFeedbackRequestAdaptor extends FeedbackRequest {

    private final UserFeedbackRequest userFeedbackRequest;

    public CopilotFeedbackRequestAdaptor(UserFeedbackRequest userFeedbackRequest) {
        this.userFeedbackRequest = userFeedbackRequest;
    }

    @Override
    public String getGenerationId() {
        return userFeedbackRequest.getGenerationId();
    }

    @Override
    public FeedbackEnum getFeedback() {
        // As for the calculation assistant: only exactly "GOOD" is GOOD.
        return "GOOD".equals(userFeedbackRequest.getFeedback()) ? FeedbackEnum.GOOD : FeedbackEnum.BAD;
    }

    @Override
    public String getFeedbackText() {
        return userFeedbackRequest.getFeedbackText();
    }

    @Override
    public Map<String, Object> getAppFeedback() {
        if (userFeedbackRequest.getSource() == null) {
            return userFeedbackRequest.getAppFeedback();
        }
        Map<String, Object> appFeedback = userFeedbackRequest.getAppFeedback() == null
            ? new LinkedHashMap<>() : new LinkedHashMap<>(userFeedbackRequest.getAppFeedback());
        appFeedback.put("source", userFeedbackRequest.getSource());
        return appFeedback;
    }

    @Override
    public FeatureClientEnum getFeatureClient() {
        return FeatureClientEnum.PREP;
    }
}
