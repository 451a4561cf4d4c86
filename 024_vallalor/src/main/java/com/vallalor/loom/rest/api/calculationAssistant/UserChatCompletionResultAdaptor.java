/*
 * Builds a UserChatCompletionResult from an AnalyticsAssistantResponse. The response id becomes
 * the generation id, the session id is left null, and the reply text is merged with any returned
 * calculation formula into one assistant message.
 */
package com.vallalor.loom.rest.api.calculationAssistant;

import com.vallalor.loom.contentservice.client.model.AnalyticsAssistantResponse;
import com.vallalor.loom.contentservice.client.model.IntentApplicationResult;
import com.vallalor.loom.einsteingpt.client.model.ChatMessageRole;
import com.vallalor.loom.einsteingpt.client.model.UserChatMessage;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

public class UserChatCompletionResultAdaptor extends UserChatCompletionResult {

    /**
     * Puts the reply text first, then the formula inside triple backticks. For example, text Try
     * this: and formula [Sales]*2 give Try this:```[Sales]*2```.
     */
    public static String RESPONSE_FORMAT="%s```%s```";

    public UserChatCompletionResultAdaptor(String generationId, UserChatMessage message, String sessionId) {
        super(generationId, message, sessionId);
    }

    private static UserChatMessage analyticsAssistantResponseToUserChatMessage(
            AnalyticsAssistantResponse response) {
        IntentApplicationResult intentApplicationResult = response.getIntentApplicationDetection().getResult();
        // Prefers the formula of the calculated field formula object. When that object or its
        // formula is null, it falls back to the plain calc string.
        String calcFormula = Optional.ofNullable(intentApplicationResult.getCalculatedFieldFormula())
                .map(f->f.getFormula())
                .orElse(intentApplicationResult.getCalc());
        String content = response.getResponse().getContent();
        // If no formula was found, or the formula is empty, the reply text is used alone without
        // backticks.
        return new UserChatMessage(ChatMessageRole.ASSISTANT.value(),
                StringUtils.isEmpty(calcFormula) ?  content:  String.format(RESPONSE_FORMAT, content, calcFormula ));
    }

    public UserChatCompletionResultAdaptor(
            AnalyticsAssistantResponse analyticsAssistantResponse) {
        super(analyticsAssistantResponse.getResponse().getId(),
                analyticsAssistantResponseToUserChatMessage(analyticsAssistantResponse),
                null);
    }


}
