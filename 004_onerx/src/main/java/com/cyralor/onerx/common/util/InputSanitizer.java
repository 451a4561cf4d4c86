/*
 * Escapes HTML special characters in the String values of request and model objects, changing
 * those objects in place. sanitizeStrings handles only the String fields declared on one object's
 * class, while sanitizeObject walks strings, collections and com.cyralor types and tracks what it
 * has seen in a visited set. Both use sanitize for the escaping and skip fields whose names are in
 * skipSanitization; sanitize also compares the string value itself against that same set.
 */
package com.cyralor.onerx.common.util;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.text.StringEscapeUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class InputSanitizer {

    private static final Logger log = LogManager.getLogger(InputSanitizer.class);

    public static final String BEAN_NAME = "inputSanitizer";
    /**
     * Comma-separated names read from the skip.sanitaization.attributes property.
     */
    @Value("#{'${skip.sanitaization.attributes:}'.split(',')}")
    private Set<String> skipSanitization;

    /**
     * Works on one level only: getDeclaredFields leaves out inherited fields, and nested objects
     * and collections are not touched. Null values stay null, and a field that fails with
     * IllegalAccessException is logged while the remaining fields go on; the same instance is
     * returned.
     */
    public <T> T sanitizeStrings(final T object) {

        if (object == null) {
            return null;
        }
        final Class<?> clazz = object.getClass();
        Field[] fields = clazz.getDeclaredFields();
        for (final Field field : fields) {
            if (skipSanitization.contains(field.getName())) {
                continue;
            }
            if (field.getType().equals(String.class)) {
                field.setAccessible(true);
                try {
                    final String value = (String) field.get(object);
                    if (value != null) {
                        final String escaped = sanitize(value);
                        field.set(object, escaped);
                    }
                } catch (final IllegalAccessException e) {
                    log.error("Failed to sanitize field: " + field.getName(), e);
                }
            }
        }
        return object;
    }

    /**
     * Recursive form. It descends into collections and com.cyralor types, and a shared visited set
     * stops cycles from looping forever.
     */
    public <T> T sanitizeObject(final T object) {
        // Each top-level call gets a fresh visited set, so nothing carries over between calls.
        return sanitizeObject(object, new HashSet<>());
    }

    /**
     * Commons Text HTML4 escaping turns "<b>A & B</b>" into "&lt;b&gt;A &amp; B&lt;/b&gt;"; a
     * value equal to an entry of skipSanitization is returned unchanged.
     */
    public String sanitize(final String input) {
        if (skipSanitization.contains(input)) {
            return input;
        }
        return StringEscapeUtils.escapeHtml4(input);
    }

    private <T> T sanitizeObject(final T object, Set<Object> visited) {
        if (object == null || visited.contains(object)) {
            return object;
        }
        // Recorded before descending, so a reference back to this object from deeper down stops at
        // the check above instead of recursing forever.
        visited.add(object);
        final Class<?> clazz = object.getClass();
        // A String cannot change in place, so the escaped copy is returned and the caller must use
        // the return value.
        if (object instanceof String) {
            @SuppressWarnings("unchecked")
            final T escaped = (T) sanitize((String) object);
            return escaped;
        }
        if (object instanceof Collection) {
            sanitizeCollection((Collection<?>) object, visited);
            return object;
        }
        // Other JDK types, such as boxed numbers or dates held directly, are returned without
        // inspection.
        if (clazz.isPrimitive() || clazz.getName().startsWith("java.")) {
            return object;
        }
        // Only fields declared on this class are walked: String fields are replaced, collections
        // are rewritten in place, com.cyralor values are walked recursively, and any other type,
        // such as maps or arrays, is left as is.
        final Field[] fields = clazz.getDeclaredFields();
        for (final Field field : fields) {
            field.setAccessible(true);
            if (skipSanitization.contains(field.getName())) {
                continue;
            }
            try {
                final Object value = field.get(object);
                if (value != null) {
                    if (value instanceof String) {
                        final String strValue = (String) value;
                        field.set(object, sanitize(strValue));
                    } else if (value instanceof Collection) {
                        final Collection<?> collection = (Collection<?>) value;
                        sanitizeCollection(collection, visited);
                    } else if (isRxType(value.getClass())) {
                        sanitizeObject(value, visited);
                    }
                }
            } catch (final IllegalAccessException e) {
                log.error("Failed to sanitize field: " + field.getName(), e);
            }
        }
        return object;
    }

    /**
     * Recursion is decided by the package prefix of the runtime class name alone.
     */
    private boolean isRxType(final Class<?> clazz) {
        return clazz.getName().startsWith("com.cyralor.");
    }

    /**
     * Escapes strings and walks com.cyralor items into a list in iteration order, then clears the
     * collection and adds the list back, so the collection must support clear and add. Nulls keep
     * their places; nested collections and other items are re-added unchanged.
     */
    private void sanitizeCollection(final Collection<?> collection, Set<Object> visited) {
        if (collection == null || collection.isEmpty()) {
            return;
        }
        final Iterator<?> iterator = collection.iterator();
        Collection<Object> sanitizedItems = new ArrayList<>();

        while (iterator.hasNext()) {
            Object item = iterator.next();
            if (item == null) {
                sanitizedItems.add(null);
                continue;
            }
            if (item instanceof String) {
                final String str = (String) item;
                sanitizedItems.add(sanitize(str));
            } else if (isRxType(item.getClass())) {
                sanitizeObject(item, visited);
                sanitizedItems.add(item);
            } else {
                sanitizedItems.add(item);
            }
        }
        // Clearing waits until iteration ends, since changing a JDK collection mid-iteration makes
        // its iterator throw ConcurrentModificationException.
        collection.clear();
        for (Object item : sanitizedItems) {
            @SuppressWarnings("unchecked")
            final Collection<Object> rawCollection = (Collection<Object>) collection;
            rawCollection.add(item);
        }
    }
}
