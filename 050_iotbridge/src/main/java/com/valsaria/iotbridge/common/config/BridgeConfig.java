/*
 * Base of the bridge's configuration holders. The settings come either from a properties file or
 * from a map, and each subclass takes its own from them in the matching loadAdditionalConfig
 * overload, which the constructors call. Settings read from a file are logged at debug level, the
 * values of keys registered with ConfigRedactor masked.
 */
package com.valsaria.iotbridge.common.config;

import com.valsaria.common.util.exception.CirrusErrorCode;
import com.valsaria.common.util.exception.CirrusException;
import com.valsaria.iotbridge.util.ConfigRedactor;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.apache.commons.configuration2.io.FileHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BridgeConfig {

    private static Logger logger = LoggerFactory.getLogger(BridgeConfig.class.getName());

    /**
     * @param configFilePath path to the iot bridge configuration (properties) file
     * @throws CirrusException when the file cannot be read or a setting is invalid
     */
    protected BridgeConfig(String configFilePath) throws CirrusException {
        try {
            PropertiesConfiguration config = new PropertiesConfiguration();
            new FileHandler(config).load(new File(configFilePath));
            if (logger.isDebugEnabled()) {
                for (Iterator<String> keys = config.getKeys(); keys.hasNext(); ) {
                    String key = keys.next();
                    String value = config.getString(key);
                    logger.debug("Config: {} = {}", key, ConfigRedactor.isSensitive(key) ? ConfigRedactor.redact(value) : value);
                }
            }
            loadAdditionalConfig(config);
        } catch (ConfigurationException e) {
            throw new CirrusException(CirrusErrorCode.INTERNAL_ERROR,
                    "Failed to load the configuration file " + configFilePath + ": " + e.getMessage(), e);
        }
    }

    /**
     * @param configMap map of the configuration entries
     * @throws CirrusException when a setting is invalid
     */
    protected BridgeConfig(Map<String, Object> configMap) throws CirrusException {
        try {
            loadAdditionalConfig(configMap);
        } catch (ConfigurationException e) {
            throw new CirrusException(CirrusErrorCode.INTERNAL_ERROR, "Invalid configuration: " + e.getMessage(), e);
        }
    }

    public abstract void loadAdditionalConfig(Map<String, Object> config) throws ConfigurationException;

    public abstract void loadAdditionalConfig(PropertiesConfiguration config) throws ConfigurationException;

    /**
     * The entry's text, or defaultValue when the map has no entry for key.
     */
    protected static String getString(Map<String, Object> config, String key, String defaultValue) {
        Object value = config.get(key);
        return value == null ? defaultValue : value.toString();
    }
}
