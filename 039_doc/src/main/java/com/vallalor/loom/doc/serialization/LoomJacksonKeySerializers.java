/*
 * Chooses how parameter-typed map keys are written. The four text-like parameter types use
 * ParameterKeySerializer. BoolParameter and IntParameter use NonStringParameterKeySerializer,
 * which writes the native value as the key. Other types go to the default lookup of
 * Serializers.Base.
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
 * Custom Jackson Key Serializers for Loom
 */
public class LoomJacksonKeySerializers extends Serializers.Base {
    @Override
    public JsonSerializer<?> findSerializer(SerializationConfig config, JavaType type,
                                            BeanDescription beanDesc) {
        Class<?> raw = type.getRawClass();
        // isAssignableFrom also matches subclasses of these types.
        if (FileParameter.class.isAssignableFrom(raw)
                || StringParameter.class.isAssignableFrom(raw)
                || StringExpressionParameter.class.isAssignableFrom(raw)
                || CharParameter.class.isAssignableFrom(raw))
        {
            return ParameterKeySerializer.INSTANCE;
        }

        // A native value becomes key text, for example 5 as "5" or true as "true". The Bool and
        // Int key deserializers turn such keys back into native values.
        if (BoolParameter.class.isAssignableFrom(raw)
                || IntParameter.class.isAssignableFrom(raw))
        {
            return NonStringParameterKeySerializer.INSTANCE;
        }
        return super.findSerializer(config, type, beanDesc);
    }
}
