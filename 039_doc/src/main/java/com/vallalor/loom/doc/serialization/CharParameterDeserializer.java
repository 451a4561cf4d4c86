/*
 * Reads a CharParameter from JSON text and undoes JSON escapes, mirroring CharParameterSerializer,
 * which escapes before writing. Blank or absent text skips the unescaping and is wrapped as is.
 */
package com.vallalor.loom.doc.serialization;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.FromStringDeserializer;
import com.vallalor.loom.doc.fileformat.parameters.CharParameter;

import java.io.IOException;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Char parameter deserializer
 */
public class CharParameterDeserializer extends FromStringDeserializer<CharParameter> {

    public static final CharParameterDeserializer INSTANCE = new CharParameterDeserializer();

    public CharParameterDeserializer() {
        super(CharParameter.class);
    }

    @Override
    public CharParameter deserialize(JsonParser p, DeserializationContext ctxt)
            throws IOException, JsonProcessingException {
        String value = p.getValueAsString();
        // isBlank is true for null, empty and whitespace-only strings, so for example " " stays a
        // single space and bypasses the superclass.
        if (StringUtils.isBlank(value)) {
            return new CharParameter(value);
        }
        return super.deserialize(p, ctxt);
    }

    @Override
    protected CharParameter _deserialize(String value, DeserializationContext ctxt)  {
        if (value == null) {
            return new CharParameter((String) null);
        }
        // unescapeJson turns a two-character sequence such as backslash-n back into a newline,
        // reversing escapeJson in the serializer.
        return new CharParameter(StringEscapeUtils.unescapeJson(value));
    }
}
