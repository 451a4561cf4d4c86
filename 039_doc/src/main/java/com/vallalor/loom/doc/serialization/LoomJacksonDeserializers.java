/*
 * Gives Jackson the shared deserializer for each of six parameter types whenever it asks for a
 * bean deserializer. Returning null for every other type leaves Jackson's own lookup in place.
 */
package com.vallalor.loom.doc.serialization;

import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.DeserializationConfig;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.deser.Deserializers;
import com.vallalor.loom.doc.fileformat.parameters.BoolParameter;
import com.vallalor.loom.doc.fileformat.parameters.CharParameter;
import com.vallalor.loom.doc.fileformat.parameters.FileParameter;
import com.vallalor.loom.doc.fileformat.parameters.IntParameter;
import com.vallalor.loom.doc.fileformat.parameters.StringExpressionParameter;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

/**
 * Custom Jackson deserializers for Loom
 */
public class LoomJacksonDeserializers extends Deserializers.Base {

    @Override
    public JsonDeserializer<?> findBeanDeserializer(
            JavaType type, DeserializationConfig config, BeanDescription beanDesc)
            throws JsonMappingException {

        // hasRawClass compares the exact class, so a subclass of one of these types is not matched
        // here. The serializer lookups use isAssignableFrom instead and do match subclasses.
        if (type.hasRawClass(BoolParameter.class)) {
            return BoolParameterDeserializer.INSTANCE;
        }
        if (type.hasRawClass(FileParameter.class)) {
            return FileParameterDeserializer.INSTANCE;
        }
        if (type.hasRawClass(IntParameter.class)) {
            return IntParameterDeserializer.INSTANCE;
        }
        if (type.hasRawClass(StringParameter.class)) {
            return StringParameterDeserializer.INSTANCE;
        }
        if (type.hasRawClass(StringExpressionParameter.class)) {
            return StringExpressionParameterDeserializer.INSTANCE;
        }
        if (type.hasRawClass(CharParameter.class)) {
            return CharParameterDeserializer.INSTANCE;
        }

        // Null tells Jackson that this module has no deserializer for the type.
        return null;
    }
}
