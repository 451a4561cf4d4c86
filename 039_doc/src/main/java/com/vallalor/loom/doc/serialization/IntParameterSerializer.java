/*
 * Writes an IntParameter as a JSON number when it has a native Integer, and otherwise hands it to
 * ParameterSerializer.
 */
package com.vallalor.loom.doc.serialization;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.vallalor.loom.doc.fileformat.parameters.IntParameter;

import java.io.IOException;

/**
 * Int parameter Serializer
 */
public class IntParameterSerializer extends ParameterSerializer<IntParameter> {

    public static final IntParameterSerializer INSTANCE = new IntParameterSerializer();

    @Override
    public final void serialize(IntParameter val, JsonGenerator jgen, SerializerProvider provider)
            throws IOException, JsonProcessingException {
        Integer retVal = val.getNativeVal();
        // A null native value means there is no integer form, so the base serializer handles it;
        // writeNumber is only reached with a non-null value.
        if (retVal != null) {
            jgen.writeNumber(retVal);
        } else {
            super.serialize(val, jgen, provider);
        }
    }
}
