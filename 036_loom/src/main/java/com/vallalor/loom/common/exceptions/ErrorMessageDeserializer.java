package com.vallalor.loom.common.exceptions;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

/**
 * A custom Jackson deserializer for {@link ErrorMessage}. It reads the already localized string together with
 * the bundle and message id and produces a {@link LocalizedErrorMessage}.
 *
 * @see ErrorMessageSerializer The custom serialization for ErrorMessage serialization.
 */
public class ErrorMessageDeserializer extends JsonDeserializer<ErrorMessage> {

    @Override
    public ErrorMessage deserialize(JsonParser parser, DeserializationContext ctxt) throws IOException {
        JsonNode root = parser.readValueAsTree();

        // fields written by ErrorMessageSerializer
        JsonNode string = root.path("string");
        // path() yields a missing node for an absent field, and asText() on it gives an empty
        // string. Absent fields therefore become empty strings rather than null or an error.
        JsonNode bundle = root.path("bundle");
        JsonNode messageId = root.path("messageId");

        // Always yields a LocalizedErrorMessage. Params were never written, so the text stays as
        // serialized and cannot be re-localized.
        return new LocalizedErrorMessage(string.asText(), bundle.asText(), messageId.asText());
    }

}
