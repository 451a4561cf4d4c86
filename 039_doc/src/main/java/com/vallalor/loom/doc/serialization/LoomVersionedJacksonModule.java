/*
 * Extends the base module by inserting LoomAnnotationIntrospector ahead of existing introspectors,
 * so the filtered classes receive feature-filter ids.
 */
package com.vallalor.loom.doc.serialization;

/**
 * Versioned custom Jackson module for Loom
 */
public class LoomVersionedJacksonModule extends LoomJacksonModule {
    @Override
    public void setupModule(SetupContext context) {
        super.setupModule(context);
        context.insertAnnotationIntrospector(new LoomAnnotationIntrospector());
    }
}
