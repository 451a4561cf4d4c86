package com.vallalor.loom.einsteingpt.copilot.util;

import com.vallalor.loom.contentservice.client.model.ConversationContext;
import com.vallalor.loom.contentservice.client.model.DatasourceMetadata;
import com.vallalor.loom.einsteingpt.client.model.UserChatMessage;
import com.vallalor.loom.lang.api.IntermediateField;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/** Builds the parts of a content-service assistant request from the chat request's content. */
public final class AnalyticsAssistantRequestResponseUtils {

    private AnalyticsAssistantRequestResponseUtils() {
    }

    /**
     * The earlier messages of the chat, in order, as {role, content} pairs; null when there are
     * none, so a first question carries no context.
     */
    public static ConversationContext createConversationContext(List<UserChatMessage> sessionMessages) {
        if (sessionMessages == null || sessionMessages.isEmpty()) {
            return null;
        }
        List<Map<String, String>> messages = sessionMessages.stream()
            .filter(Objects::nonNull)
            .map(message -> {
                Map<String, String> entry = new LinkedHashMap<>();
                entry.put("role", message.getRole());
                entry.put("content", message.getContent());
                return entry;
            })
            .collect(Collectors.toList());
        return new ConversationContext().put("previousMessages", messages);
    }

    /**
     * The flow's fields as the datasource the calculation is written for: one {name, datatype} a
     * field, each name once (the first occurrence wins).
     */
    public static DatasourceMetadata convertOutputFieldsToDatasourceMetadata(List<IntermediateField> fields) {
        Map<String, Map<String, String>> byName = new LinkedHashMap<>();
        for (IntermediateField field : fields) {
            if (field == null || field.name == null) {
                continue;
            }
            byName.computeIfAbsent(field.name, name -> {
                Map<String, String> entry = new LinkedHashMap<>();
                entry.put("name", name);
                entry.put("datatype", field.datatype);
                return entry;
            });
        }
        return new DatasourceMetadata().put("fields", List.copyOf(byName.values()));
    }
}
