/*
 * Turns a JSON value into a BoolParameter. Literal true and false tokens map to the shared
 * BoolParameter.TRUE and FALSE constants. Any other token goes through Jackson's
 * FromStringDeserializer, which hands the value's text to the string constructor.
 */
package com.vallalor.loom.doc.serialization;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.FromStringDeserializer;
import com.vallalor.loom.doc.fileformat.parameters.BoolParameter;

import java.io.IOException;

/**
 * Bool parameter deserializer
 */
public class BoolParameterDeserializer extends FromStringDeserializer<BoolParameter> {
    public static final BoolParameterDeserializer INSTANCE = new BoolParameterDeserializer();

    public BoolParameterDeserializer() {
        super(BoolParameter.class);
    }

    @Override
    public BoolParameter deserialize(JsonParser p, DeserializationContext ctxt)
            throws IOException, JsonProcessingException {
        // Native boolean tokens are handled here so they never reach the superclass path, which
        // works from string text.
        if (p.getCurrentToken() == JsonToken.VALUE_TRUE) {
            return BoolParameter.TRUE;
        }
        if (p.getCurrentToken() == JsonToken.VALUE_FALSE) {
            return BoolParameter.FALSE;
        }
        return super.deserialize(p, ctxt);
    }

    @Override
    protected BoolParameter _deserialize(String value, DeserializationContext ctxt) throws IOException {
        return new BoolParameter(value);
    }

    @Override
    protected BoolParameter _deserializeFromEmptyString(DeserializationContext ctxt) throws IOException {
        // Empty JSON text still yields a parameter object holding an empty string.
        return new BoolParameter("");
    }
}
