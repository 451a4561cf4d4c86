package com.vallalor.loom.doc.serialization;

import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.KeyDeserializer;
import com.vallalor.loom.doc.fileformat.parameters.IntParameter;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

/**
 * IntParameter key deserializer
 */
public class IntParameterKeyDeserializer extends KeyDeserializer {

    public static final IntParameterKeyDeserializer INSTANCE = new IntParameterKeyDeserializer();

    @Override
    public Object deserializeKey(String key, DeserializationContext ctxt) throws IOException {
        // isNumeric accepts digits only, so "12" and "-12" become ints while "+5", "1.5" and " 7"
        // stay text. Digit strings beyond int range also stay text.
        try {
            if (StringUtils.isNumeric(key)) {
                return new IntParameter(Integer.parseInt(key));
            }
            if (!key.isEmpty() && key.charAt(0) == '-' && StringUtils.isNumeric(key.subSequence(1, key.length()))) {
                return new IntParameter(Integer.parseInt(key));
            }
        } catch (NumberFormatException e) {
            // beyond int range: keep the key as text
        }
        return new IntParameter(key);
    }
}
