/*
 * Picks the shared value serializer for each parameter type by testing the raw class in a fixed
 * order. Anything else falls back to the default lookup of Serializers.Base.
 */
package com.vallalor.loom.doc.serialization;

import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializationConfig;
import com.fasterxml.jackson.databind.ser.Serializers;
import com.vallalor.loom.doc.fileformat.parameters.BoolParameter;
import com.vallalor.loom.doc.fileformat.parameters.CharParameter;
import com.vallalor.loom.doc.fileformat.parameters.FileParameter;
import com.vallalor.loom.doc.fileformat.parameters.IntParameter;
import com.vallalor.loom.doc.fileformat.parameters.StringExpressionParameter;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

/**
 * Custom Jackson Serializers for Loom
 */
public class LoomJacksonSerializers extends Serializers.Base {
    @Override
    public JsonSerializer<?> findSerializer(SerializationConfig config, JavaType type,
                                            BeanDescription beanDesc) {

        // The checks use isAssignableFrom, so subclasses get the same serializer. The first match
        // returns, so the order decides the result for a type that several checks accept.
        Class<?> raw = type.getRawClass();
        if (BoolParameter.class.isAssignableFrom(raw)) {
            return BoolParameterSerializer.INSTANCE;
        }
        if (FileParameter.class.isAssignableFrom(raw)) {
            return FileParameterSerializer.INSTANCE;
        }
        if (IntParameter.class.isAssignableFrom(raw)) {
            return IntParameterSerializer.INSTANCE;
        }
        if (StringParameter.class.isAssignableFrom(raw)) {
            return StringParameterSerializer.INSTANCE;
        }
        if (StringExpressionParameter.class.isAssignableFrom(raw)) {
            return StringExpressionParameterSerializer.INSTANCE;
        }
        if (CharParameter.class.isAssignableFrom(raw)) {
            return CharParameterSerializer.INSTANCE;
        }
        // Serializers.Base returns null here, leaving the type to Jackson's other serializers.
        return super.findSerializer(config, type, beanDesc);
    }

}
