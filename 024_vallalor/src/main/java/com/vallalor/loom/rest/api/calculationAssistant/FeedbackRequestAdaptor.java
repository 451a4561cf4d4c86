/*
 * Presents a UserFeedbackRequest as a FeedbackRequest by overriding its getters. The generation
 * id, text and app feedback pass straight through, the rating is mapped to an enum, and the
 * feature client is fixed.
 */
package com.vallalor.loom.rest.api.calculationAssistant;

import com.vallalor.loom.contentservice.client.model.FeedbackRequest;
import com.vallalor.loom.einsteingpt.client.model.UserFeedbackRequest;

import java.util.Map;

import javax.annotation.Nullable;

public class FeedbackRequestAdaptor extends FeedbackRequest {

    UserFeedbackRequest userFeedbackRequest;

    public FeedbackRequestAdaptor(UserFeedbackRequest userFeedbackRequest) {
        this.userFeedbackRequest = userFeedbackRequest;
    }

    @Nullable
    @Override
    public String getGenerationId() {
        return userFeedbackRequest.getGenerationId();
    }

    @Nullable
    @Override
    public FeedbackEnum getFeedback() {
        // The match is case-sensitive: only the exact string GOOD maps to GOOD, and any other
        // value, such as good or NEUTRAL, becomes BAD.
        return userFeedbackRequest.getFeedback().equals("GOOD") ? FeedbackEnum.GOOD : FeedbackEnum.BAD;
    }

    @Nullable
    @Override
    public String getFeedbackText() {
        return userFeedbackRequest.getFeedbackText();
    }

    @Nullable
    @Override
    public Map<String, Object> getAppFeedback() {
        return userFeedbackRequest.getAppFeedback();
    }

    @Nullable
    @Override
    public FeatureClientEnum getFeatureClient() {
        // Always reports PREP, whatever the wrapped request holds.
        return FeatureClientEnum.PREP;
    }

}
