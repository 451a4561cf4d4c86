/*
 * Reads an IntParameter from JSON. An integer token becomes a native int value, and any other
 * token goes through FromStringDeserializer, whose text is kept by the string constructor.
 */
package com.vallalor.loom.doc.serialization;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.FromStringDeserializer;
import com.vallalor.loom.doc.fileformat.parameters.IntParameter;

import java.io.IOException;

/**
 * IntParameter  deserializer
 */
public class IntParameterDeserializer extends FromStringDeserializer<IntParameter> {
    public static final IntParameterDeserializer INSTANCE = new IntParameterDeserializer();

    public IntParameterDeserializer() {
        super(IntParameter.class);
    }

    @Override
    public IntParameter deserialize(JsonParser p, DeserializationContext ctxt)
            throws IOException, JsonProcessingException {
        // Only VALUE_NUMBER_INT takes this branch, so a float such as 1.5 does not. getIntValue
        // fails for integers outside int range.
        if (p.getCurrentToken() == JsonToken.VALUE_NUMBER_INT) {
            return new IntParameter(p.getIntValue());
        }
        return super.deserialize(p, ctxt);
    }

    @Override
    protected IntParameter _deserialize(String value, DeserializationContext ctxt) throws IOException {
        return new IntParameter(value);
    }

    @Override
    protected IntParameter _deserializeFromEmptyString(DeserializationContext ctxt) throws IOException {
        // Empty text gives a parameter holding "".
        return new IntParameter("");
    }
}
