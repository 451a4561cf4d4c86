/*
 * Reads a JSON string into a StringExpressionParameter by wrapping text taken from the parser. The
 * FromStringDeserializer base supplies the string handling.
 */
package com.vallalor.loom.doc.serialization;

import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.FromStringDeserializer;
import com.vallalor.loom.doc.fileformat.parameters.StringExpressionParameter;

import java.io.IOException;

public class StringExpressionParameterDeserializer extends FromStringDeserializer<StringExpressionParameter> {

    public static final StringExpressionParameterDeserializer INSTANCE =
            new StringExpressionParameterDeserializer();

    public StringExpressionParameterDeserializer() {
        super(StringExpressionParameter.class);
    }

    @Override
    protected StringExpressionParameter _deserialize(String value, DeserializationContext ctxt)
            throws IOException {

        // Rereads the current token text from the parser instead of using the value argument, so
        // the parameter stores the parser's string form.
        String newValue = ctxt.getParser().getValueAsString();
        return new StringExpressionParameter(newValue);
    }

    @Override
    protected StringExpressionParameter _deserializeFromEmptyString(DeserializationContext ctxt)
            throws IOException {

        // Empty input yields a parameter wrapping "" rather than null.
        return new StringExpressionParameter("");
    }
}
