/*
 * Supplies a DocumentFeaturePropertyFilter for each class in FILTERED_CLASSES, all built from one
 * enabled-feature set when the provider is created. LoomAnnotationIntrospector returns one of
 * these classes as a filter id, and findPropertyFilter looks the filter up by that same Class key.
 */
package com.vallalor.loom.doc.serialization;

import com.fasterxml.jackson.databind.ser.BeanPropertyFilter;
import com.fasterxml.jackson.databind.ser.FilterProvider;
import com.fasterxml.jackson.databind.ser.PropertyFilter;
import com.google.common.collect.ImmutableSet;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.LoomContainer;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.versioning.DocumentFeature;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Loom filter provider
 */
public class LoomFilterProvider extends FilterProvider {
    /**
     * Shared with LoomAnnotationIntrospector; these Class objects double as filter ids.
     */
    public static final Set<Class> FILTERED_CLASSES = ImmutableSet.of(Node.class, InputNode.class, LoomContainer.class);

    Map<Class, PropertyFilter> filters;

    public LoomFilterProvider() {
        // Without features, each filter disables nothing.
        this(null);
    }

    public LoomFilterProvider(Set<DocumentFeature> enabledDocumentFeatures) {
        filters = FILTERED_CLASSES.stream().collect(Collectors.toMap(
                c -> c,
                c -> new DocumentFeaturePropertyFilter(enabledDocumentFeatures, c)
        ));
    }

    @Override
    public PropertyFilter findPropertyFilter(Object filterId, Object valueToFilter) {
        // An id not in the map yields null.
        return filters.get(filterId);
    }

    /**
     * @deprecated always return null
     */
    @Override
    @Deprecated
    public BeanPropertyFilter findFilter(Object filterId) {
        return null;
    }
}
