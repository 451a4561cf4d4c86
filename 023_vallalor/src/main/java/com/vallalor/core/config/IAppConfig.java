package com.vallalor.core.config;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.function.Predicate;

/**
 * The application's configuration: typed reads of its properties by key.
 */
public interface IAppConfig {

    /**
     * The keys that match the predicate.
     */
    Set<String> getMatchingKeys(Predicate<String> pred);

    Boolean getBool(String key);

    Double getDouble(String key);

    Float getFloat(String key);

    Properties getAllProperties();

    Integer getInt(String key);

    Long getLong(String key);

    /**
     * The value converted to the type; empty when the key is missing.
     */
    <T> Optional<T> getProperty(String key, Class<T> type);

    /**
     * The comma-separated value as a list of the type; empty when the key is missing or blank.
     */
    <T> List<T> getPropertyAsList(String key, Class<T> type);

    <T> List<T> getPropertyAsList(String key, Class<T> type, String separator);

    <T, U> Map<T, U> getPropertyAsMap(String key, Class<T> keyType, Class<U> valueType,
                                      String elementsSeparator, String keyValueSeparator);

    /**
     * The value converted to the type.
     *
     * @throws java.util.NoSuchElementException when the key is missing
     */
    <T> T getRequiredProperty(String key, Class<T> type);

    String getString(String key);
}
