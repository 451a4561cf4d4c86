/*
 * Sets up the JPA stack for the LTZ database: a DataSource bound from ltz.datasource.*, an entity
 * manager factory for the entity packages, and a transaction manager. The repositories in
 * REPOSITORY_PACKAGE are wired to that factory and transaction manager by bean name. Extra JPA
 * provider settings are collected from the environment into a map bean and passed to the factory,
 * so provider options can be set in configuration rather than in code.
 */
package com.landetia.ds.ltg.application;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManagerFactory;
import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.jdbc.DataSourceBuilder;
import org.springframework.boot.orm.jpa.EntityManagerFactoryBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.AbstractEnvironment;
import org.springframework.core.env.Environment;
import org.springframework.core.env.MapPropertySource;
import org.springframework.core.env.PropertySource;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.transaction.annotation.EnableTransactionManagement;

/**
 * Configuration for the LTZ data source 
 *
 **/

@Configuration
@EnableJpaRepositories(
		entityManagerFactoryRef = LtzPersistenceConfig.ENTITY_MANAGER_FACTORY, 
	    transactionManagerRef = LtzPersistenceConfig.TRANSACTION_MANAGER, 
		basePackages = {LtzPersistenceConfig.REPOSITORY_PACKAGE}
		)
@EnableTransactionManagement 
public class LtzPersistenceConfig {
	
	// These names appear both in @EnableJpaRepositories and as bean names below, so a rename must
	// keep them in step or the repositories will not find their factory or transaction manager.
	public static final String REPOSITORY_PACKAGE = "com.landetia.ds.ltg.repository";
	public static final String LTZ_DATA_SOURCE = "ltzDataSource";
	public static final String ENTITY_MANAGER_FACTORY = "ltzEntityManagerFactory";
	public static final String TRANSACTION_MANAGER = "ltzTransactionManager";
	
	static final String JPA_PROPERTIES = "ltzJpaProperties";
	// The trailing dot is part of the prefix and is stripped too, so
	// ltz.datasource.jpa.properties.hibernate.dialect becomes the provider key hibernate.dialect.
	static final String DATASOURCE_JPA_PROPERTIES_KEY = "ltz.datasource.jpa.properties.";

	@Bean(name = JPA_PROPERTIES)
	public   Map<String, String> ltzJpaProperties(Environment environment) {
		Map<String, String> properties = new HashMap<>();
		fillDynamicProperties(environment, properties);
		return properties;
	}
	
	// Copies every ltz.datasource.jpa.properties.* entry into the map, without the prefix
	void fillDynamicProperties(Environment env, Map<String, String> properties) {
		// Requires env to be an AbstractEnvironment, otherwise the cast fails. Only
		// MapPropertySource sources are read and other kinds are skipped. If a key occurs in
		// several sources, the value from the source visited last replaces the earlier one in the
		// map.
		for (PropertySource<?> propertySource : ((AbstractEnvironment) env).getPropertySources()) {
			if (propertySource instanceof MapPropertySource) {
				Map<String, Object> sources = ((MapPropertySource) propertySource).getSource();
				for (Map.Entry<String, Object> entry : sources.entrySet()) {
					if (entry.getKey().startsWith(DATASOURCE_JPA_PROPERTIES_KEY)) {
						String key = entry.getKey().substring(DATASOURCE_JPA_PROPERTIES_KEY.length());
						properties.put(key, entry.getValue().toString());
					}
				}
			} 
		}
	}	
	

	// Spring binds the ltz.datasource.* settings, such as url, username and password, onto the
	// DataSource that DataSourceBuilder creates.
	@Bean(name = LTZ_DATA_SOURCE)
	@ConfigurationProperties("ltz.datasource")
	public DataSource ltzDataSource() {
		return DataSourceBuilder.create().build();
	}

	
	// The qualifiers pick the LTZ data source and JPA property map by bean name; the persistence
	// unit ltz-pu scans the two listed packages for entities.
	@Bean(name=ENTITY_MANAGER_FACTORY)
	public  LocalContainerEntityManagerFactoryBean entityFactoryManager(EntityManagerFactoryBuilder builder, 
			@Qualifier(LTZ_DATA_SOURCE) DataSource ltzDataSource,
			@Qualifier(JPA_PROPERTIES) Map<String, String> ltzJpaProperties
			) {
		return   builder
				.dataSource(ltzDataSource)
				.packages("com.landetia.ds.ltg.entity", "com.landetia.ds.ltg.jpa")
				.persistenceUnit("ltz-pu")
				.properties(ltzJpaProperties)
				.build();
	}
	
	@Bean(name=TRANSACTION_MANAGER)
	public JpaTransactionManager ltzTransactionManager(EntityManagerFactory entityManagerFactory) {
	       JpaTransactionManager transactionManager = new JpaTransactionManager();
	       transactionManager.setEntityManagerFactory(entityManagerFactory);
	       return transactionManager;
	    }

}
