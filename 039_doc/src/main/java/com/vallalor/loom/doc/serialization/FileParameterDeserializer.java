/*
 * Builds a FileParameter from the text of a JSON value through Jackson's FromStringDeserializer,
 * which passes the string to _deserialize.
 */
package com.vallalor.loom.doc.serialization;

import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.FromStringDeserializer;
import com.vallalor.loom.doc.fileformat.parameters.FileParameter;

import java.io.IOException;

/**
 * File parameter deserializer
 */
public class FileParameterDeserializer extends FromStringDeserializer<FileParameter> {
    public static final FileParameterDeserializer INSTANCE = new FileParameterDeserializer();

    public FileParameterDeserializer() {
        super(FileParameter.class);
    }

    @Override
    protected FileParameter _deserialize(String value, DeserializationContext ctxt) throws IOException {
        return new FileParameter(value);
    }

    @Override
    protected FileParameter _deserializeFromEmptyString(DeserializationContext ctxt) throws IOException {
        // Empty text still produces a FileParameter holding "" rather than no value.
        return new FileParameter("");
    }
}
