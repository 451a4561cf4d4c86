/*
 * The example's configuration, read from one properties file (see iotbridge-example.properties):
 * the warehouse's JDBC connection settings for NotifyIngest, the streaming settings and table for
 * StreamingIngest, and the notify pool's timing.
 */
package com.valsaria.iotbridge.example;

import com.valsaria.common.util.SecurityUtils;
import com.valsaria.iotbridge.common.config.BridgeConfig;
import com.valsaria.iotbridge.snowflake.util.SnowflakeUtils;
import com.valsaria.iotbridge.util.ConfigRedactor;
import com.valsaria.iotbridge.util.Sensitive;
import com.valsaria.common.util.exception.CirrusException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.ex.ConfigurationException;

/**
 * Loads everything in the constructor: BridgeConfig reads the file and calls loadAdditionalConfig,
 * which copies the settings into one map and splits them into two Properties sets. Number settings
 * are parsed only when their getter is called, so a bad value fails there and not at load.
 */
public class ExampleConfig extends BridgeConfig {

    /**
     * Marked so that the static block below registers this key with ConfigRedactor, and
     * BridgeConfig masks its value when it logs the file's settings.
     */
    @Sensitive
    public static final String PASSWORD_KEY = SnowflakeUtils.PASSWORD_KEY;
    public static final String PRIVATE_KEY_FILE_KEY = "private_key_file";
    public static final String STREAMING_TABLE_KEY = "streaming_table";
    public static final String CHANNEL_KEY = "channel";
    public static final String MAX_INSERT_BATCH_SIZE_KEY = "max_insert_batch_size";
    public static final String NOTIFY_THREADS_KEY = "notify_threads";
    public static final String BIRTH_RETRIES_KEY = "birth_retries";
    public static final String BIRTH_DELAY_KEY = "birth_delay_ms";
    public static final String DATA_DELAY_KEY = "data_delay_ms";
    public static final String NOTIFY_KEEP_ALIVE_KEY = "notify_keep_alive_ms";

    static {
        // Runs when the class is initialized, which is before any constructor reaches
        // BridgeConfig's logging. It sits after the key constants, so they are assigned when they
        // are read by reflection.
        ConfigRedactor.registerKeys(ExampleConfig.class);
    }

    /**
     * Keys copied into the JDBC connection properties. User, role, database and schema appear in
     * both lists; the password appears only here and the URL only in STREAMING_KEYS.
     */
    private static final List<String> CONNECTION_KEYS = List.of(SnowflakeUtils.CONNECT_STRING_KEY,
            SnowflakeUtils.ACCOUNT_KEY, SnowflakeUtils.USER_KEY, PASSWORD_KEY, SnowflakeUtils.DATABASE_KEY,
            SnowflakeUtils.SCHEMA_KEY, SnowflakeUtils.WAREHOUSE_KEY, SnowflakeUtils.ROLE_KEY, SnowflakeUtils.SCHEMA_VERSION);
    private static final List<String> STREAMING_KEYS = List.of(SnowflakeUtils.URL_KEY, SnowflakeUtils.USER_KEY,
            SnowflakeUtils.ROLE_KEY, SnowflakeUtils.DATABASE_KEY, SnowflakeUtils.SCHEMA_KEY);

    /**
     * These fields have no initializers on purpose: loadAdditionalConfig assigns them while the
     * superclass constructor runs, and an initializer would run afterwards and overwrite them.
     */
    private Properties connectionProperties;
    private Properties streamingProperties;
    private Map<String, String> settings;

    public ExampleConfig(String configFilePath) throws CirrusException {
        super(configFilePath);
    }

    @Override
    public void loadAdditionalConfig(Map<String, Object> config) throws ConfigurationException {
        settings = new HashMap<>();
        // Null values stay null, so split and required treat such a key as unset.
        config.forEach((key, value) -> settings.put(key, value == null ? null : value.toString()));
        split();
    }

    @Override
    public void loadAdditionalConfig(PropertiesConfiguration config) throws ConfigurationException {
        settings = new HashMap<>();
        config.getKeys().forEachRemaining(key -> settings.put(key, config.getString(key)));
        split();
    }

    /**
     * With user=u and password=p, connectionProperties gets both and streamingProperties gets only
     * user. Unset keys are left out, but an empty value is copied. A missing private_key_file,
     * streaming_table or channel fails the load, checked in that order.
     */
    private void split() throws ConfigurationException {
        connectionProperties = new Properties();
        streamingProperties = new Properties();
        for (String key : CONNECTION_KEYS) {
            if (settings.get(key) != null) {
                connectionProperties.setProperty(key, settings.get(key));
            }
        }
        for (String key : STREAMING_KEYS) {
            if (settings.get(key) != null) {
                streamingProperties.setProperty(key, settings.get(key));
            }
        }
        try {
            // The streaming set gets what SecurityUtils.parsePrivateKey makes of the
            // private_key_file setting, not the path itself. A CirrusException is rewrapped here,
            // and BridgeConfig then wraps it again as a CirrusException.
            streamingProperties.setProperty(SnowflakeUtils.PRIVATE_KEY_KEY,
                    SecurityUtils.parsePrivateKey(required(PRIVATE_KEY_FILE_KEY)));
        } catch (CirrusException e) {
            throw new ConfigurationException(e.getMessage(), e);
        }
        required(STREAMING_TABLE_KEY);
        required(CHANNEL_KEY);
    }

    private String required(String key) throws ConfigurationException {
        String value = settings.get(key);
        if (value == null || value.isEmpty()) {
            throw new ConfigurationException("Missing setting " + key);
        }
        return value;
    }

    private int number(String key, int defaultValue) throws ConfigurationException {
        try {
            // Trims before parsing, so " 4 " gives 4. An absent key gives defaultValue, but an
            // empty or non-numeric value throws.
            return settings.get(key) == null ? defaultValue : Integer.parseInt(settings.get(key).trim());
        } catch (NumberFormatException e) {
            throw new ConfigurationException("Setting " + key + " is not a number: " + settings.get(key));
        }
    }

    public Properties getConnectionProperties() {
        return connectionProperties;
    }

    public Properties getStreamingProperties() {
        return streamingProperties;
    }

    public String getStreamingTableName() {
        return settings.get(STREAMING_TABLE_KEY);
    }

    public String getChannelName() {
        return settings.get(CHANNEL_KEY);
    }

    public int getMaxInsertBatchSize() throws ConfigurationException {
        return number(MAX_INSERT_BATCH_SIZE_KEY, 0);
    }

    public int getNotifyThreads() throws ConfigurationException {
        return number(NOTIFY_THREADS_KEY, 2);
    }

    public int getBirthRetries() throws ConfigurationException {
        return number(BIRTH_RETRIES_KEY, 5);
    }

    /**
     * The int setting widens to long, and the value is parsed afresh on every call.
     */
    public long getBirthDelay() throws ConfigurationException {
        return number(BIRTH_DELAY_KEY, 2000);
    }

    public long getDataDelay() throws ConfigurationException {
        return number(DATA_DELAY_KEY, 1000);
    }

    public long getNotifyKeepAlive() throws ConfigurationException {
        return number(NOTIFY_KEEP_ALIVE_KEY, 60000);
    }
}
