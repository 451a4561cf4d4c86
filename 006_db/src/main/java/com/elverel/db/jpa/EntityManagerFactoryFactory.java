/*
 * Sets JVM-wide system properties from each system source and merges the JPA properties of the
 * property sources in list order. It then configures a Spring factory bean, with Hibernate as the
 * vendor, over the given data source.
 */
package com.elverel.db.jpa;

import com.elverel.db.jpa.config.JPAOptions;
import com.elverel.db.jpa.config.properties.IPropertySource;
import com.elverel.db.jpa.config.properties.ISystemPropertySource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;

/**
 * Builds the Hibernate entity manager factory over the data source for the options' packages,
 * with the properties of all sources (later sources win) and their system properties set.
 */
public final class EntityManagerFactoryFactory {
    private EntityManagerFactoryFactory() {
    }

    public static LocalContainerEntityManagerFactoryBean buildEntityManagerFactory(DataSource dataSource, JPAOptions jpaOptions,
        List<IPropertySource> propertySources, List<ISystemPropertySource> systemPropertySources) {
        // These system properties change for the whole JVM and are set before the factory bean is
        // created.
        systemPropertySources.forEach(source -> source.getSystemProperties().forEach(System::setProperty));

        Map<String, Object> properties = new HashMap<>();
        // putAll lets a later source overwrite a key set by an earlier one.
        propertySources.forEach(source -> properties.putAll(source.getProperties()));

        LocalContainerEntityManagerFactoryBean factory = new LocalContainerEntityManagerFactoryBean();
        factory.setDataSource(dataSource);
        factory.setJpaVendorAdapter(new HibernateJpaVendorAdapter());
        factory.setPackagesToScan(jpaOptions.getPackagesToScan().toArray(new String[0]));
        factory.setJpaPropertyMap(properties);
        // The bean is returned uninitialized; the entity manager factory is built only when
        // afterPropertiesSet runs.
        return factory;
    }
}
