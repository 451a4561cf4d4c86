package com.vallalor.core.config.converter;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * The converters from property text to each type a property is read as.
 */
public class ConverterMap {
    private final Map<Class<?>, IValueConverter<?>> converters = new HashMap<>();

    public ConverterMap() {
        register(String.class, value -> value);
        register(Boolean.class, Boolean::valueOf);
        register(Integer.class, Integer::valueOf);
        register(Long.class, Long::valueOf);
        register(Float.class, Float::valueOf);
        register(Double.class, Double::valueOf);
    }

    /**
     * @throws IllegalArgumentException when no converter is registered for the type
     */
    @SuppressWarnings("unchecked")
    public <T> IValueConverter<T> findConverter(Class<T> type) {
        IValueConverter<T> converter = (IValueConverter<T>) converters.get(type);
        if (converter == null) {
            throw new IllegalArgumentException("No converter for type " + type.getName());
        }
        return converter;
    }

    private <T> void register(Class<T> type, Function<String, T> parse) {
        converters.put(type, value -> value == null ? null : parse.apply(value.trim()));
    }
}
