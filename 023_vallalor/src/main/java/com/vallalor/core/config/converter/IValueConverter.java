package com.vallalor.core.config.converter;

/**
 * Converts a property's text to a value of type T; null text gives null.
 */
@FunctionalInterface
public interface IValueConverter<T> {
    T convert(String value);
}
