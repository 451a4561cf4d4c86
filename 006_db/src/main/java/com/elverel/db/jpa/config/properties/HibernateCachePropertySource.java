/*
 * Turns one boolean app setting into Hibernate's two cache switches, reading the setting anew on
 * each getProperties call.
 */
package com.elverel.db.jpa.config.properties;

import com.vallalor.core.config.IAppConfig;

import java.util.Map;

/**
 * Hibernate's second-level and query caches, on with hibernate.cache.enabled (off by default).
 */
public class HibernateCachePropertySource implements IPropertySource {
    private final IAppConfig m_appConfig;

    public HibernateCachePropertySource(IAppConfig appConfig) {
        m_appConfig = appConfig;
    }

    @Override
    public Map<String, Object> getProperties() {
        boolean enabled = m_appConfig.getProperty("hibernate.cache.enabled", Boolean.class).orElse(false);
        // Both caches follow the same flag, so they are either both on or both off.
        return Map.of("hibernate.cache.use_second_level_cache", enabled, "hibernate.cache.use_query_cache", enabled);
    }
}
