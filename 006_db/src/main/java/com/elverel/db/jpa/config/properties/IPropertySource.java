package com.elverel.db.jpa.config.properties;

import java.util.Map;

/**
 * JPA (Hibernate) properties for the entity manager factory.
 */
public interface IPropertySource {
    Map<String, Object> getProperties();
}
