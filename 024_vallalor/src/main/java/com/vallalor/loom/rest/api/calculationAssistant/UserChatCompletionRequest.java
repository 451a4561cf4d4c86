/*
 * Incoming JSON chat request for the calculation assistant: the new message, earlier session
 * messages, the available fields with their types, plus conversation, session and locale strings.
 * Jackson builds it through the creator constructor. The fields are package-private, so adaptors
 * in this package such as AnalyticsAssistantRequestAdaptor read them directly instead of through
 * the getters.
 */
package com.vallalor.loom.rest.api.calculationAssistant;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.einsteingpt.client.model.UserChatMessage;
import com.vallalor.loom.lang.api.IntermediateField;

import java.util.List;

public class UserChatCompletionRequest {

    String conversationId;

    /**
     * Filled from the JSON property instruction, not message, so clients must send the new chat
     * message under that name; getMessage returns it.
     */
    UserChatMessage message;

    List<IntermediateField> fieldNamesWithTypes;

    String sessionId;

    List<UserChatMessage> sessionMessages;

    String locale;


    @JsonCreator
    public UserChatCompletionRequest(
            @JsonProperty("conversationId") String conversationId,
            @JsonProperty("fieldNamesWithTypes") List<IntermediateField> fieldNamesWithTypes,
            @JsonProperty("instruction") UserChatMessage message,
            @JsonProperty("sessionId") String sessionId,
            @JsonProperty("sessionMessages") List<UserChatMessage> sessionMessages,
            @JsonProperty("locale") String locale
    ) {
        this.conversationId = conversationId;
        this.fieldNamesWithTypes = fieldNamesWithTypes;
        this.message = message;
        this.sessionId = sessionId;
        this.sessionMessages = sessionMessages;
        this.locale = locale;
    }

    public String getConversationId() {
        return conversationId;
    }

    public List<IntermediateField> getFieldNamesWithTypes() {
        return fieldNamesWithTypes;
    }

    public UserChatMessage getMessage() {
        return message;
    }

    public String getSessionId() {
        return sessionId;
    }

    public List<UserChatMessage> getSessionMessages() {
        return sessionMessages;
    }

    public String getLocale() {
        return locale;
    }
}
