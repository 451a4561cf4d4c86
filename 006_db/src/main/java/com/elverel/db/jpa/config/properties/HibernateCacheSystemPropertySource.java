/*
 * Collects every app config key under the prefix and returns it, with the prefix stripped, as a
 * system property with its string value. The config is read fresh on each call.
 */
package com.elverel.db.jpa.config.properties;

import com.vallalor.core.config.IAppConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * System properties for the cache provider, given in the app config as
 * hibernate.cache.system.&lt;name&gt;=&lt;value&gt;.
 */
public class HibernateCacheSystemPropertySource implements ISystemPropertySource {
    static final String PREFIX = "hibernate.cache.system.";

    private final IAppConfig m_appConfig;

    public HibernateCacheSystemPropertySource(IAppConfig appConfig) {
        m_appConfig = appConfig;
    }

    @Override
    public Map<String, String> getSystemProperties() {
        Map<String, String> properties = new HashMap<>();
        for (String key : m_appConfig.getMatchingKeys(k -> k.startsWith(PREFIX))) {
            // For example, hibernate.cache.system.a.b=x becomes the system property a.b=x.
            properties.put(key.substring(PREFIX.length()), m_appConfig.getString(key));
        }
        return properties;
    }
}
