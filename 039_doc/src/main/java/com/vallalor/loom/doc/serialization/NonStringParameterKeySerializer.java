/*
 * Writes a map key from a NonStringParameter's native value through toString, so for example an
 * Integer 42 becomes the key "42". With no native value it falls back to ParameterKeySerializer.
 */
package com.vallalor.loom.doc.serialization;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.vallalor.loom.doc.fileformat.parameters.NonStringParameter;

import java.io.IOException;

/**
 * Non string parameter key Serializer
 */
@SuppressWarnings("unchecked")
public class NonStringParameterKeySerializer<T extends NonStringParameter> extends ParameterKeySerializer<T> {

    /**
     * Raw type, hence the unchecked-warning suppression. LoomJacksonKeySerializers returns it for
     * BoolParameter and IntParameter keys.
     */
    public static final NonStringParameterKeySerializer INSTANCE = new NonStringParameterKeySerializer();

    @Override
    public void serialize(T value, JsonGenerator gen, SerializerProvider serializers)
            throws IOException, JsonProcessingException {
        Object nativeVal = value.getNativeVal();
        if (nativeVal != null) {
            gen.writeFieldName(nativeVal.toString());
        } else {
            super.serialize(value, gen, serializers);
        }
    }
}
