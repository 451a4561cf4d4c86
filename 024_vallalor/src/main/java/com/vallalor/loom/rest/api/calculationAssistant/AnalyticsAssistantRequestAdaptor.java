/*
 * Presents a UserChatCompletionRequest as an AnalyticsAssistantRequest by overriding the getters
 * instead of copying data into the parent's fields. Each getter reads the wrapped request's
 * package-private fields and builds a fresh model object on every call, so later changes to the
 * wrapped request show through.
 */
package com.vallalor.loom.rest.api.calculationAssistant;

import com.google.common.collect.ImmutableList;
import com.vallalor.loom.contentservice.client.model.Accept;
import com.vallalor.loom.contentservice.client.model.AnalyticsAssistantRequest;
import com.vallalor.loom.contentservice.client.model.ConversationContext;
import com.vallalor.loom.contentservice.client.model.DatasourceMetadata;
import com.vallalor.loom.contentservice.client.model.Localization;
import com.vallalor.loom.contentservice.client.model.Utterance;
import com.vallalor.loom.einsteingpt.copilot.adapter.LocalizationAdapter;
import com.vallalor.loom.einsteingpt.copilot.util.AnalyticsAssistantRequestResponseUtils;

import java.util.List;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnalyticsAssistantRequestAdaptor extends AnalyticsAssistantRequest {

    Logger logger = LoggerFactory.getLogger(AnalyticsAssistantRequestAdaptor.class);
    UserChatCompletionRequest userChatCompletionRequest;

    public AnalyticsAssistantRequestAdaptor(UserChatCompletionRequest userChatCompletionRequest) {
        this.userChatCompletionRequest = userChatCompletionRequest;
    }

    @Nullable
    @Override
    public List<Accept> getIntentApplicationAccepts() {
        // The accepted intent list always holds a single CALC_PREP entry, whatever the request
        // contains.
        return ImmutableList.of(new Accept().intent(Accept.IntentEnum.CALC_PREP));
    }

    @Nullable
    @Override
    public Utterance getUtterance() {
        // Needs a non-null message; only its content text becomes the utterance.
        return new Utterance().content(userChatCompletionRequest.message.getContent());
    }

    @Nullable
    @Override
    public ConversationContext getConversationContext() {
        return AnalyticsAssistantRequestResponseUtils.createConversationContext(
                userChatCompletionRequest.sessionMessages);
    }

    @Nullable
    @Override
    public DatasourceMetadata getDatasourceMetadata() {
        // A null or empty field list returns null instead of building empty metadata.
        if (userChatCompletionRequest.fieldNamesWithTypes == null || userChatCompletionRequest.fieldNamesWithTypes.isEmpty()) {
            return null;
        }

        return AnalyticsAssistantRequestResponseUtils.convertOutputFieldsToDatasourceMetadata(
                userChatCompletionRequest.fieldNamesWithTypes);
    }

    @Nullable
    @Override
    public Localization getLocalization() {
        // The locale string is passed unchanged, including null, to LocalizationAdapter for
        // parsing.
        return LocalizationAdapter.fromLocaleString(userChatCompletionRequest.locale);
    }
}
