/*
 * Builds one Properties object from files whose URLs come from the JVM system properties named in
 * APP_PROPERTIES, then replaces each value with the crypto provider's decrypted form. init runs
 * this once after construction. Because each file loads into the same map, a key in
 * connections.properties overrides the same key from config.properties. The typed getters then
 * read from that map and throw for absent keys.
 */
package com.vallalor.grpc.channels.monolithforked;

import com.vallalor.crypto.CryptoFactory;
import com.vallalor.crypto.util.IConfigurationCryptoProvider;

import jakarta.annotation.PostConstruct;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.UrlResource;
import org.springframework.stereotype.Service;

/**
 * Configuration class for the monolith-forked mode.
 */
@Service
public class TabModulesAppConfig {
    private final Logger m_logger = LoggerFactory.getLogger(getClass());

    private static final String CRYPTO_PROVIDER_UNDEFINED_MSG = "Configuration crypto provider is undefined";
    /**
     * Order matters: files load in this order, and later files win on duplicate keys.
     */
    protected static final String APP_PROPERTIES[] = {"config.properties", "connections.properties"};

    /**
     * Can be set through setCryptoProvider before init; otherwise initializeCrypto creates it from
     * the loaded properties.
     */
    IConfigurationCryptoProvider m_cryptoProvider;
    protected Properties m_properties;

    @PostConstruct
    public void init() throws Exception {
        loadProperties();
    }

    public Properties getProperties() {
        return m_properties;
    }

    /**
     * Replaces the map wholesale, with no decryption applied to the new values.
     */
    public void setProperties(final Properties properties) {
        m_properties = properties;
    }

    public boolean containsProperty(final String key) {
        return m_properties.containsKey(key);
    }

    /**
     * A missing key throws; a present value is converted by BooleanUtils.toBool.
     */
    public Boolean getBool(final String key) {
        if (!m_properties.containsKey(key)) {
            throw new RuntimeException("Reading non-existent boolean key: " + key);
        }

        return BooleanUtils.toBool(m_properties.getProperty(key));
    }

    public String getString(final String key) {
        if (!m_properties.containsKey(key)) {
            throw new RuntimeException("Reading non-existent string key: " + key);
        }

        return m_properties.getProperty(key);
    }

    /**
     * Missing key throws, a null or empty value returns null, and an unparsable value throws with
     * value and key. For example, "8080" gives 8080, "" gives null, and "80a" throws.
     */
    public Integer getInt(final String key) {
        if (!m_properties.containsKey(key)) {
            throw new RuntimeException("Reading non-existent integer key: " + key);
        }

        final String prop = m_properties.getProperty(key);

        if (null != prop && !prop.isEmpty()) {
            try {
                return Integer.parseInt(prop);
            } catch (NumberFormatException exc) {
                throw new RuntimeException(
                        String.format("Reading invalid int value: %s for key: %s", prop, key));
            }
        }

        return null;
    }

    /**
     * Same contract as getInt, parsed with Double.parseDouble.
     */
    public Double getDouble(final String key) {
        if (!m_properties.containsKey(key)) {
            throw new RuntimeException("Reading non-existent double key: " + key);
        }

        final String prop = m_properties.getProperty(key);

        if (null != prop && !prop.isEmpty()) {
            try {
                return Double.parseDouble(prop);
            } catch (NumberFormatException exc) {
                throw new RuntimeException(
                        String.format("Reading invalid double value: %s for key: %s", prop, key));
            }
        }

        return null;
    }

    /**
     * Same contract as getInt, parsed with Float.parseFloat.
     */
    public Float getFloat(final String key) {
        if (!m_properties.containsKey(key)) {
            throw new RuntimeException("Reading non-existent float key: " + key);
        }

        final String prop = m_properties.getProperty(key);

        if (null != prop && !prop.isEmpty()) {
            try {
                return Float.parseFloat(prop);
            } catch (NumberFormatException exc) {
                throw new RuntimeException(
                        String.format("Reading invalid float value: %s for key: %s", prop, key));
            }
        }

        return null;
    }

    /**
     * Same contract as getInt, parsed with Long.parseLong.
     */
    public Long getLong(final String key) {
        if (!m_properties.containsKey(key)) {
            throw new RuntimeException("Reading non-existent long key: " + key);
        }

        final String prop = m_properties.getProperty(key);

        if (null != prop && !prop.isEmpty()) {
            try {
                return Long.parseLong(prop);
            } catch (NumberFormatException exc) {
                throw new RuntimeException(
                        String.format("Reading invalid long value: %s for key: %s", prop, key));
            }
        }

        return null;
    }

    public void setCryptoProvider(final IConfigurationCryptoProvider provider) {
        // A null provider is rejected here instead of being stored.
        if (null == provider) {
            throw new RuntimeException(CRYPTO_PROVIDER_UNDEFINED_MSG);
        }

        m_cryptoProvider = provider;
    }

    protected void loadProperties() {
        m_properties = new Properties();
        for (final String prop : APP_PROPERTIES) {
            final String propsUrl = System.getProperty(prop);

            // An unset system property skips that file. With neither set, the map stays empty, but
            // decryption still runs.
            if (null == propsUrl) {
                m_logger.info("Properties URL null for system property:" + prop);
                continue;
            }

            m_logger.info("Loading config properties from URL " + propsUrl);

            // UrlResource takes a URL string, such as a file: URL; try-with-resources closes the
            // stream even when load fails.
            try (final InputStream propsStream = new UrlResource(propsUrl).getInputStream()) {
                m_properties.load(propsStream);
            } catch (FileNotFoundException nfe) {
                m_logger.error("Could not load properties file: " + propsUrl);
                throw new RuntimeException(nfe);
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }
        }

        decryptProperties();
    }

    protected void decryptProperties() {
        // Crypto is set up only after every file has loaded, because the factory is given the
        // loaded properties.
        initializeCrypto();

        // stringPropertyNames returns a snapshot set, so the setProperty calls in the loop do not
        // disturb iteration.
        final Set<String> keys = m_properties.stringPropertyNames();
        for (final var key : keys) {
            final var value = m_properties.getProperty(key);
            // Every value is passed to the provider, which decides per key whether to decrypt; its
            // result is cast to String.
            m_properties.setProperty(key, (String) m_cryptoProvider.decryptValueIfNecessary(key, value));
        }
    }

    protected void initializeCrypto() {
        // A provider injected earlier is kept, and the factory is used only when none was set.
        if (null == m_cryptoProvider) {
            m_cryptoProvider = CryptoFactory.initializeCrypto(getProperties());
        }
    }
}
