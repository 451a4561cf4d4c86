/*
 * Reads a JSON string into a StringParameter in the same way as the expression variant, wrapping
 * the parser's current text.
 */
package com.vallalor.loom.doc.serialization;

import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.FromStringDeserializer;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

import java.io.IOException;

public class StringParameterDeserializer extends FromStringDeserializer<StringParameter> {

    public static final StringParameterDeserializer INSTANCE =
            new StringParameterDeserializer();

    public StringParameterDeserializer() {
        super(StringParameter.class);
    }

    @Override
    protected StringParameter _deserialize(String value, DeserializationContext ctxt)
            throws IOException {

        // Takes the text from the parser, not from the value argument.
        String newValue = ctxt.getParser().getValueAsString();
        return new StringParameter(newValue);
    }

    @Override
    protected StringParameter _deserializeFromEmptyString(DeserializationContext ctxt)
            throws IOException {

        // Empty input gives a parameter wrapping "", never null.
        return new StringParameter("");
    }
}
