package com.elverel.db.datasource.util;

import com.google.common.base.Splitter;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.core.config.converter.ConverterMap;
import com.vallalor.core.config.converter.IValueConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collector;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.EnumerablePropertySource;

/**
 * Adapter and extension to {@code IAppConfig}, which leverages the Spring framework's {@code ConfigurableEnvironment} object.
 *
 * This class is useful for migrating from AppConfig to Spring/Java8-style dependency injection, where you want a globally (per project) scoped
 * {@code ConfigurableEnvironment} object, for use in getting your config properties.
 *
 */
public class AppConfigSpringEnvironmentAdapter implements IAppConfig {
    /**
     * Looked up per target type on every read, so each type needs a registered converter.
     */
    private final ConverterMap m_converters;
    private final ConfigurableEnvironment m_environment;

    /**
     * Create an instance given a {@code ConfigurableEnvironment} and a converter map.
     * @param environment Environment source. Must not be null.
     * @param converters Converter sources.
     */
    public AppConfigSpringEnvironmentAdapter(ConfigurableEnvironment environment, ConverterMap converters) {
        // Neither argument is checked here; a null environment fails on first use.
        m_environment = environment;
        m_converters = converters;
    }

    /**
     * Create an instance given a {@code ConfigurableEnvironment}.
     * @param environment Environment source. Must not be null.
     */
    public AppConfigSpringEnvironmentAdapter(ConfigurableEnvironment environment) {
        // Uses a fresh ConverterMap.
        this(environment, new ConverterMap());
    }

    /**
     * {@inheritDoc}
     */
    public Set<String> getMatchingKeys(Predicate<String> pred) {
        // Only keys from enumerable property sources are listed, so getProperty can find keys this
        // set omits.
        Set<String> propertyNames = getKeys();

        return propertyNames.stream()
                .filter(pred)
                .collect(Collector.of(HashSet::new, Set::add, (left, right) -> { left.addAll(right); return left; }));
    }

    /**
     * {@inheritDoc}
     */
    public Boolean getBool(String key) {
        return getRequiredProperty(key, Boolean.class);
    }

    /**
     * {@inheritDoc}
     */
    public Double getDouble(String key) {
        return getRequiredProperty(key, Double.class);
    }

    /**
     * {@inheritDoc}
     */
    public Float getFloat(String key) {
        return getRequiredProperty(key, Float.class);
    }

    /**
     * {@inheritDoc}
     */
    public Properties getAllProperties() {
        // Each value is read back through the environment, so a key held by several sources takes
        // the highest-precedence value.
        Set<String> propertyNames = getKeys();

        //
        // Put the property values into the target container
        //
        return propertyNames.stream()
                .collect(Collector.of(
                        Properties::new,
                        (container, key) -> container.setProperty(key, m_environment.getProperty(key)),
                        (left, right) -> {
                            // Combiner runs only for parallel streams; this stream is sequential.
                            left.putAll(right);
                            return left;
                        }));
    }

    /**
     * {@inheritDoc}
     */
    public Integer getInt(String key) {
        return getRequiredProperty(key, Integer.class);
    }

    /**
     * {@inheritDoc}
     */
    public Long getLong(String key) {
        return getRequiredProperty(key, Long.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public <T> Optional<T> getProperty(String key, Class<T> type) {
        if (m_environment.containsProperty(key)) {
            String value = m_environment.getProperty(key);
            // A converter returning null gives an empty Optional, the same as a missing key.
            return Optional.ofNullable(m_converters.findConverter(type).convert(value));
        } else {
            return Optional.empty();
        }
    }

    /**
     * {@inheritDoc}
     */
    public <T> List<T> getPropertyAsList(String key, Class<T> type) {
        return getPropertyAsList(key, type, ",");
    }

    /**
     * {@inheritDoc}
     */
    public <T> List<T> getPropertyAsList(String key, Class<T> type, String separator) {
        if (m_environment.containsProperty(key)) {
            // A blank or whitespace-only value yields an empty list.
            String valueString = m_environment.getProperty(key).trim();
            if (!valueString.isEmpty()) {
                //
                // Get the converter before the Stream operation
                //
                IValueConverter<T> converter = m_converters.findConverter(type);

                // split takes a regex, so separators such as "|" or "." must be escaped. Trailing
                // empty parts are dropped; inner ones such as in "a,,b" reach the converter as "".
                // Example: " 1, 2 ,3 " gives 1, 2, 3.
                String[] values = valueString.split(separator);
                return Arrays.stream(values)
                        .map(String::trim)
                        .map(converter::convert)
                        .collect(Collectors.toList());
            }
        }

        // Immutable, unlike the fresh list above, so callers must not rely on mutating the result.
        return Collections.emptyList();
    }

    /**
     * {@inheritDoc}
     */
    public <T, U> Map<T, U> getPropertyAsMap(String key, Class<T> keyType, Class<U> valueType,
                                             String elementsSeparator, String keyValueSeparator) {

        if (m_environment.containsProperty(key)) {
            String valueString = m_environment.getProperty(key).trim();
            // Guava rejects entries without keyValueSeparator and repeated keys. Lower-casing uses
            // the default locale and can merge "A" and "a", which makes toMap throw. Keys and
            // values are not trimmed: "a = 1" gives key "a " and value " 1".
            if (!valueString.isEmpty()) {
                // Keys are lower-cased while splitting
                final Map<String, String> propsMap = Splitter.on(elementsSeparator)
                        .withKeyValueSeparator(keyValueSeparator)
                        .split(valueString)
                        .entrySet()
                        .stream()
                        .collect(Collectors.toMap(entry -> entry.getKey().toLowerCase(), Map.Entry::getValue));

                final IValueConverter<T> keyConverter = m_converters.findConverter(keyType);
                final IValueConverter<U> valueConverter = m_converters.findConverter(valueType);

                // Entry order is not kept, and two keys converting to equal values leave only one
                // entry.
                final Map<T, U> convertedMap = new HashMap<>();
                propsMap.forEach((k, v) -> {
                    // Thrown before any result is returned, so "a=,b=2" yields no partial map.
                    if (k.isEmpty() || v.isEmpty()) {
                        throw new IllegalArgumentException("empty key or value is not allowed.");
                    }
                    convertedMap.put(keyConverter.convert(k), valueConverter.convert(v));
                });

                return convertedMap;
            }
        }

        return Collections.emptyMap();
    }

    /**
     * {@inheritDoc}
     */
    public <T> T getRequiredProperty(String key, Class<T> type) {
        if (m_environment.containsProperty(key)) {
            String value = m_environment.getProperty(key);
            IValueConverter<T> converter = m_converters.findConverter(type);
            return converter.convert(value);
        } else {
            // Missing keys throw instead of returning null; getProperty is the optional variant.
            throw new NoSuchElementException("Reading non-existent " + type.getName() + " key: " + key);
        }
    }

    /**
     * {@inheritDoc}
     */
    public String getString(String key) {
        return getRequiredProperty(key, String.class);
    }


    /**
     * Returns the enumerated list of keys associated with key-value pairs from the underlying
     * {@link ConfigurableEnvironment}. We employ closure over the {@link ConfigurableEnvironment#getPropertySources()}, searching
     * for the subset of {@link EnumerablePropertySource} instances. We then map each of the enumerable sources, and their keys, to
     * this class' target Set.
     *
     * @return Enumerated list of keys. Will not be null.
     */
    private Set<String> getKeys() {
        // The set merges keys from all enumerable sources, so duplicates appear once.
        return StreamSupport.stream(m_environment.getPropertySources().spliterator(), false).filter(source -> source instanceof EnumerablePropertySource)
                .map(source -> (EnumerablePropertySource) source)
                .map(EnumerablePropertySource::getPropertyNames)
                .collect(Collector.of(HashSet::new, (container, value) -> container.addAll(Arrays.asList(value)), (left, right) -> { left.addAll(right); return left; }));
    }
}
