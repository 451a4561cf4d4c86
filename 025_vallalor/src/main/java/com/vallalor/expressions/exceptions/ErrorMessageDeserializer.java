/*
 * Reads the JSON object written by ErrorMessageSerializer back into a LocalizedErrorMessage, which
 * keeps the resolved text rather than the original parameters.
 */
package com.vallalor.expressions.exceptions;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

public class ErrorMessageDeserializer extends JsonDeserializer<ErrorMessage> {
    @Override
    public ErrorMessage deserialize(JsonParser parser, DeserializationContext ctxt)
            throws IOException {
        final JsonNode root = parser.readValueAsTree();
        // path returns a missing node instead of null, so an absent field does not cause a null
        // pointer error at asText.
        final JsonNode string = root.path("string");
        final JsonNode bundle = root.path("bundle");
        final JsonNode messageId = root.path("messageId");
        // The resolved string is stored as it is, so later locale lookups return it unchanged.
        return new LocalizedErrorMessage(string.asText(), bundle.asText(), messageId.asText());
    }
}
