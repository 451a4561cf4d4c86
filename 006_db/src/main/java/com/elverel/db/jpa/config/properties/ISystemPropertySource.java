package com.elverel.db.jpa.config.properties;

import java.util.Map;

/**
 * System properties to set before the entity manager factory starts.
 */
public interface ISystemPropertySource {
    Map<String, String> getSystemProperties();
}
