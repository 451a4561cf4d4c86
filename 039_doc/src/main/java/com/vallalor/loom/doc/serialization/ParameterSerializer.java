/*
 * Writes a Parameter as a plain JSON value. The native string becomes a JSON string, and a null
 * native value becomes JSON null rather than an error.
 */
package com.vallalor.loom.doc.serialization;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.vallalor.loom.doc.fileformat.parameters.Parameter;

import java.io.IOException;

/**
 * Serializer for Parameters.
 *
 * @param <T> The concrete type of the parameter being serialized.
 */
public class ParameterSerializer<T extends Parameter> extends JsonSerializer<T> {
    @Override
    public void serialize(T value, JsonGenerator gen, SerializerProvider serializers) throws IOException, JsonProcessingException {
        String paramVal = value.getNativeParameter();
        // Unlike map-key output, a missing value can be written here, so null maps to JSON null.
        if (paramVal == null){
            gen.writeNull();
        } else {
            gen.writeString(paramVal);
        }
    }
}
