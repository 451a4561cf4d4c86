/*
 * Writes an ErrorMessage as a JSON object holding the text resolved in the provider's locale, the
 * bundle name and the message id, which is the shape ErrorMessageDeserializer reads.
 */
package com.vallalor.expressions.exceptions;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

public class ErrorMessageSerializer extends JsonSerializer<ErrorMessage> {
    @Override
    public void serialize(ErrorMessage value, JsonGenerator jgen, SerializerProvider provider)
            throws IOException {
        jgen.writeStartObject();
        // Parameters are not written; they survive only inside this resolved text.
        jgen.writeStringField("string", value.getLocString(provider.getLocale()));
        jgen.writeStringField("bundle", value.locMessage.bundleName);
        jgen.writeStringField("messageId", value.locMessage.messageId);
        jgen.writeEndObject();
    }
}
