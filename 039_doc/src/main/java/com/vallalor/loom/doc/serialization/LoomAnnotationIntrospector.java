/*
 * Assigns Jackson filter ids so that LoomFilterProvider's filters apply. A class assignable to one
 * of FILTERED_CLASSES gets that Class as its id; every other annotated element gets none.
 */
package com.vallalor.loom.doc.serialization;

import com.fasterxml.jackson.databind.introspect.Annotated;
import com.fasterxml.jackson.databind.introspect.AnnotatedClass;
import com.fasterxml.jackson.databind.introspect.NopAnnotationIntrospector;

/**
 * Loom annotation introspector
 */
public class LoomAnnotationIntrospector extends NopAnnotationIntrospector {

    @Override
    public Object findFilterId(Annotated a) {
        Object filterId = null;
        if (a instanceof AnnotatedClass) {
            final AnnotatedClass annotatedClass = (AnnotatedClass) a;
            // If several classes match, the first in the set's iteration order wins.
            filterId = LoomFilterProvider.FILTERED_CLASSES.stream()
                    .filter(e -> e.isAssignableFrom(annotatedClass.getAnnotated()))
                    .findFirst().orElse(null);
        }
        return filterId;
    }
}
