/*
 * Describes one key in a store's string-to-string settings: how its text is parsed into a typed
 * value, how it is checked, and what getValue returns when it is absent. The factories build
 * string, integer, boolean and duration settings, each pairing a parser with a validator that
 * throws ConfigurationException with a specific message. getValue parses without checking, so a
 * value validate would reject can make it throw from the parser instead.
 */
package com.datastax.bdp.db.backups.destinations;

import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.cassandra.cql3.Duration;
import org.apache.cassandra.exceptions.ConfigurationException;

/**
 * One store setting: its key, how its text is parsed and checked, and the value used when it is
 * absent. validate() throws {@link ConfigurationException} for a missing required or a bad value.
 */
public final class Setting<T>
{
    private final String key;
    private final boolean required;
    /**
     * Null for string settings, so an absent string setting reads back as null.
     */
    private final T defaultValue;
    private final Function<String, T> parser;
    private final Consumer<String> validator;

    private Setting(String key, boolean required, T defaultValue, Function<String, T> parser, Consumer<String> validator)
    {
        this.key = key;
        this.required = required;
        this.defaultValue = defaultValue;
        this.parser = parser;
        this.validator = validator;
    }

    public static Setting<String> string(String key, boolean required)
    {
        return string(key, required, v -> {});
    }

    public static Setting<String> string(String key, boolean required, Consumer<String> validator)
    {
        return new Setting<>(key, required, null, v -> v, validator);
    }

    public static Setting<Integer> integer(String key, int defaultValue, int min)
    {
        // Example with min 1: "0" fails with the at-least message; "abc" makes parseInt throw
        // NumberFormatException, which validate wraps.
        return new Setting<>(key, false, defaultValue, Integer::valueOf, v -> {
            if (Integer.parseInt(v) < min)
                throw new ConfigurationException(String.format("Invalid value '%s' for attribute %s: it must be at least %d", v, key, min));
        });
    }

    public static Setting<Boolean> bool(String key, boolean defaultValue)
    {
        // Boolean.valueOf reads any other text as false, so this check rejects values such as
        // "yes" instead of silently treating them as false.
        return new Setting<>(key, false, defaultValue, Boolean::valueOf, v -> {
            if (!v.equalsIgnoreCase("true") && !v.equalsIgnoreCase("false"))
                throw new ConfigurationException(String.format("Invalid value '%s' for attribute %s: it must be true or false", v, key));
        });
    }

    public static Setting<Duration> nonNegativeDuration(String key, Duration defaultValue)
    {
        return new Setting<>(key, false, defaultValue, Duration::from, v -> {
            if (Duration.from(v).isNegative())
                throw new ConfigurationException(String.format("Invalid value '%s' for attribute %s: it must not be negative", v, key));
        });
    }

    public String getKey()
    {
        return key;
    }

    public boolean isPresent(Map<String, String> settings)
    {
        // A key mapped to null counts as absent, the same as a missing key.
        return settings.get(key) != null;
    }

    public T getValue(Map<String, String> settings)
    {
        String value = settings.get(key);
        return value == null ? defaultValue : parser.apply(value);
    }

    public void validate(Map<String, String> settings)
    {
        String value = settings.get(key);
        // An absent optional setting passes without parsing; only a required one fails here.
        if (value == null)
        {
            if (required)
                throw new ConfigurationException(String.format("Attribute '%s' is required for this store", key));
            return;
        }
        try
        {
            // The validator runs first so its specific message wins; the parser then runs as well,
            // catching text the validator let through.
            validator.accept(value);
            parser.apply(value);
        }
        catch (IllegalArgumentException e)
        {
            // NumberFormatException is an IllegalArgumentException, so number parse failures end
            // here with the generic message and the original as cause.
            throw new ConfigurationException(String.format("Invalid value '%s' for attribute %s", value, key), e);
        }
    }
}
