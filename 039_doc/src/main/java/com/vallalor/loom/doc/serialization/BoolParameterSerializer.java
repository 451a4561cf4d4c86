/*
 * Writes a BoolParameter as a JSON boolean when it holds a native value, and otherwise delegates
 * to the ParameterSerializer base.
 */
package com.vallalor.loom.doc.serialization;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.vallalor.loom.doc.fileformat.parameters.BoolParameter;

import java.io.IOException;

/**
 * Bool parameter Serializer
 */
public class BoolParameterSerializer extends ParameterSerializer<BoolParameter> {

    public static final BoolParameterSerializer INSTANCE = new BoolParameterSerializer();

    @Override
    public final void serialize(BoolParameter val, JsonGenerator jgen, SerializerProvider provider)
            throws IOException, JsonProcessingException {
        Boolean retVal = val.getNativeVal();
        // A null native value sends the parameter to the base serializer, so only parameters with
        // a Boolean form become JSON true or false.
        if (retVal != null) {
            jgen.writeBoolean(retVal);
        } else {
            super.serialize(val, jgen, provider);
        }
    }
}
