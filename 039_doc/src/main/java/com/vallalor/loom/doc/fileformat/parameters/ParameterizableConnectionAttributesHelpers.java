/*
 * Turns raw connection attributes into plain strings and stores them in one of two caller-owned
 * caches, chosen by whether the scope holds any parameters. Each cache is filled once: if it
 * already has entries it is returned untouched, so the caller must clear it when the attributes or
 * the scope change. The empty-scope path stores each attribute's native parameter text, while the
 * other path evaluates it against the scope. The cache passed in is the map that gets filled and
 * returned. If rawAttrs is empty the cache stays empty, so resolution runs again on the next call.
 */
package com.vallalor.loom.doc.fileformat.parameters;

import java.util.Map;

public class ParameterizableConnectionAttributesHelpers {
    public static Map<String, String> resolveAttributesFromCacheUsingScope(
            Map<String, StringParameter> rawAttrs,
            Map<String, String> nonEmptyScopeCachedAttrs,
            Map<String, String> emptyScopeCachedAttrs,
            ParameterScope parameterScope) {
        // Attributes resolved with the EMPTY (global) scope and with a non-empty scope
        // are cached separately.

        if (!ParameterScope.EMPTY.equals(parameterScope) && !parameterScope.getParameters().isEmpty()) {
            return resolveAttributesFromNonEmptyScopeCache(rawAttrs, nonEmptyScopeCachedAttrs, parameterScope);
        } else {
            return resolveAttributesFromEmptyScopeCache(rawAttrs, emptyScopeCachedAttrs);
        }
    }

    private static Map<String, String> resolveAttributesFromEmptyScopeCache(
            Map<String, StringParameter> rawAttrs,
            Map<String, String> cachedAttrsForEmptyScope) {
        if (!cachedAttrsForEmptyScope.isEmpty()) {
            return cachedAttrsForEmptyScope;
        }

        for (Map.Entry<String, StringParameter> entry : rawAttrs.entrySet()) {
            cachedAttrsForEmptyScope.put(entry.getKey(), entry.getValue().getNativeParameter());
        }

        return cachedAttrsForEmptyScope;
    }

    private static Map<String, String> resolveAttributesFromNonEmptyScopeCache(
            Map<String, StringParameter> rawAttrs,
            Map<String, String> cachedAttrsForNonEmptyScope,
            ParameterScope parameterScope) {
        if (!cachedAttrsForNonEmptyScope.isEmpty()) {
            return cachedAttrsForNonEmptyScope;
        }

        for (Map.Entry<String, StringParameter> entry : rawAttrs.entrySet()) {
            cachedAttrsForNonEmptyScope.put(entry.getKey(), entry.getValue().getValue(parameterScope, true));
        }

        return cachedAttrsForNonEmptyScope;
    }
}
