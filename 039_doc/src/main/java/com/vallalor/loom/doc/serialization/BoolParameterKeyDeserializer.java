/*
 * Turns a JSON object key into a BoolParameter map key. Only the exact texts "true" and "false"
 * become native Boolean values; any other key, such as "TRUE" or "", is kept as text.
 */
package com.vallalor.loom.doc.serialization;

import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.KeyDeserializer;
import com.vallalor.loom.doc.fileformat.parameters.BoolParameter;

import java.io.IOException;

/**
 * Bool parameter key deserializer
 */
public class BoolParameterKeyDeserializer extends KeyDeserializer {

    public static final BoolParameterKeyDeserializer INSTANCE = new BoolParameterKeyDeserializer();

    @Override
    public Object deserializeKey(String key, DeserializationContext ctxt) throws IOException {
        if (Boolean.TRUE.toString().equals(key)) {
            return new BoolParameter(Boolean.TRUE);
        }
        if (Boolean.FALSE.toString().equals(key)) {
            return new BoolParameter(Boolean.FALSE);
        }
        // Keys that are not an exact boolean literal fall back to the string constructor.
        return new BoolParameter(key);
    }
}
