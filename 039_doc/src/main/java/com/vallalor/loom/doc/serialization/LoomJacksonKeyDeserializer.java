/*
 * Lets Jackson rebuild map keys typed as one of six parameter classes from their key strings.
 * Jackson calls findKeyDeserializer for each key type. Classes are matched by exact raw class, so
 * a subclass of these types is not matched and falls to Jackson's defaults. Boolean and integer
 * parameters use shared singleton deserializers; the four text parameter kinds are built by
 * passing the key string to a one-argument constructor.
 */
package com.vallalor.loom.doc.serialization;

import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.DeserializationConfig;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.KeyDeserializer;
import com.fasterxml.jackson.databind.deser.KeyDeserializers;
import com.vallalor.loom.doc.fileformat.parameters.BoolParameter;
import com.vallalor.loom.doc.fileformat.parameters.CharParameter;
import com.vallalor.loom.doc.fileformat.parameters.FileParameter;
import com.vallalor.loom.doc.fileformat.parameters.IntParameter;
import com.vallalor.loom.doc.fileformat.parameters.StringExpressionParameter;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

import java.util.function.Function;

/**
 * Custom Jackson key deserializers for Loom: reads back the map keys that
 * {@link LoomJacksonKeySerializers} writes for parameters.
 */
public class LoomJacksonKeyDeserializer implements KeyDeserializers {
    @Override
    public KeyDeserializer findKeyDeserializer(JavaType type, DeserializationConfig config, BeanDescription beanDesc) {
        // Compared with ==, so only these exact classes match, not subclasses.
        Class<?> raw = type.getRawClass();
        if (raw == BoolParameter.class) {
            return BoolParameterKeyDeserializer.INSTANCE;
        }
        if (raw == IntParameter.class) {
            return IntParameterKeyDeserializer.INSTANCE;
        }
        if (raw == StringParameter.class) {
            // A new wrapper is made on each call, but it holds nothing besides the constructor
            // reference.
            return textKey(StringParameter::new);
        }
        if (raw == StringExpressionParameter.class) {
            return textKey(StringExpressionParameter::new);
        }
        if (raw == FileParameter.class) {
            return textKey(FileParameter::new);
        }
        if (raw == CharParameter.class) {
            return textKey(CharParameter::new);
        }
        // Other key types use Jackson's defaults.
        return null;
    }

    /**
     * Wraps a one-string constructor: the key region becomes new StringParameter("region"), and
     * the context is not used.
     */
    private static KeyDeserializer textKey(Function<String, Object> factory) {
        return new KeyDeserializer() {
            @Override
            public Object deserializeKey(String key, DeserializationContext ctxt) {
                return factory.apply(key);
            }
        };
    }
}
