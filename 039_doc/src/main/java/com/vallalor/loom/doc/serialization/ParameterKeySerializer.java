package com.vallalor.loom.doc.serialization;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.vallalor.loom.doc.fileformat.parameters.Parameter;

import java.io.IOException;

/**
 * Serializer for Parameters that are used as keys of a Map.
 * This serializer serializes a Parameter's native value as the key of the Map, instead of serializing the Parameter object.
 *
 * @param <T> The concrete type of the parameter being serialized.
 */
public class ParameterKeySerializer<T extends Parameter> extends JsonSerializer<T> {

    /**
     * Shared stateless instance. The raw type lets it be registered as a key serializer for any
     * Parameter subtype.
     */
    public static final ParameterKeySerializer INSTANCE = new ParameterKeySerializer<>();

    @Override
    public void serialize(T value, JsonGenerator gen, SerializerProvider serializers) throws IOException, JsonProcessingException {
        // The native string becomes the JSON field name. The Parameter object itself is never
        // written.
        String paramVal = value.getNativeParameter();
        // A JSON object field name cannot be null, so a null native value fails here and is not
        // written as a key.
        if (paramVal == null) {
            throw new IllegalArgumentException("Null keys are NOT supported for Parameter collections.");
        }
        gen.writeFieldName(paramVal);
    }
}
