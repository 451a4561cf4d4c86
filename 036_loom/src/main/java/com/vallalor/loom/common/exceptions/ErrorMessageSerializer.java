package com.vallalor.loom.common.exceptions;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

/**
 * A custom Jackson serializer for {@link ErrorMessage}. It writes the message localized for the provider's locale
 * together with its bundle and message id.
 *
 * @see ErrorMessageDeserializer The custom deserialization for ErrorMessage deserialization.
 */
public class ErrorMessageSerializer extends JsonSerializer<ErrorMessage> {

    @Override
    public void serialize(ErrorMessage value, JsonGenerator jgen, SerializerProvider provider) throws IOException {
        jgen.writeStartObject();
        // Text is resolved now, in the provider's locale. Params are not written, so the reader
        // gets fixed text plus the key.
        jgen.writeStringField("string", value.getLocString(provider.getLocale()));
        // Bundle and id are written so the key survives a round trip through
        // ErrorMessageDeserializer.
        jgen.writeStringField("bundle", value.locMessage.bundleName);
        jgen.writeStringField("messageId", value.locMessage.messageId);
        jgen.writeEndObject();
    }

}
