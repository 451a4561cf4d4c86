/*
 * Writes a CharParameter as a JSON string whose content has first been JSON-escaped, so the text
 * survives a round trip through CharParameterDeserializer's unescaping. Parameters without a
 * native string fall back to ParameterSerializer.
 */
package com.vallalor.loom.doc.serialization;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.vallalor.loom.doc.fileformat.parameters.CharParameter;

import java.io.IOException;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Char parameter Serializer
 */
public class CharParameterSerializer extends ParameterSerializer<CharParameter> {

    public static final CharParameterSerializer INSTANCE = new CharParameterSerializer();

    @Override
    public final void serialize(CharParameter val, JsonGenerator jgen, SerializerProvider provider)
            throws IOException, JsonProcessingException {
        String retVal = val.getNativeParameter();
        if (retVal != null) {
            // An empty native string is written as "", which the blank branch of
            // CharParameterDeserializer reads back as an empty string.
            if (retVal.isEmpty()) {
                jgen.writeString(retVal);
            } else {
                // The generator escapes again on output, so a newline is written as a backslash
                // followed by n inside the stored text, and reading reverses both steps.
                jgen.writeString(StringEscapeUtils.escapeJson(retVal));
            }
        } else {
            super.serialize(val, jgen, provider);
        }
    }
}
