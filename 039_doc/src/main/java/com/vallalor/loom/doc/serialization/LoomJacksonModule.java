package com.vallalor.loom.doc.serialization;

import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.databind.Module;
import com.fasterxml.jackson.databind.module.SimpleAbstractTypeResolver;
import com.vallalor.loom.doc.fileformat.parameters.Parameter;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

/**
 * Custom Jackson module for Loom
 */
public class LoomJacksonModule extends Module {

    public static final String NAME = "LoomModule";
    public static final Version VERSION = new Version(1, 0, 0, "", null, null);

    @Override
    public String getModuleName() {
        return NAME;
    }

    @Override
    public Version version() {
        return VERSION;
    }

    /**
     * Registers value and key handlers only. Feature-based property filtering needs the
     * introspector that LoomVersionedJacksonModule adds.
     */
    @Override
    public void setupModule(SetupContext context) {
        // Add serializers
        context.addDeserializers(new LoomJacksonDeserializers());
        context.addSerializers(new LoomJacksonSerializers());

        // Add key serializers
        context.addKeySerializers(new LoomJacksonKeySerializers());
        context.addKeyDeserializers(new LoomJacksonKeyDeserializer());
        // A value declared as the abstract Parameter (e.g. a container's provided parameters) is read as text.
        context.addAbstractTypeResolver(new SimpleAbstractTypeResolver().addMapping(Parameter.class, StringParameter.class));
    }
}
