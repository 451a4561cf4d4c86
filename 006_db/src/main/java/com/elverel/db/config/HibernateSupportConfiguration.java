/*
 * Sets up JPA persistence on the workgroup data source and a matching primary transaction manager.
 * entityManagerFactory adds any default property sources the context does not already supply, then
 * hands everything to EntityManagerFactoryFactory. transactionManager takes the built factory and
 * picks either a site isolated JPA manager, loaded by class name, or a plain
 * JpaTransactionManager. It wraps the chosen manager in JpaTransactionManagerWrapper. Both beans
 * read JPAOptions from an optional bean and fall back to blank options when there is none.
 */
package com.elverel.db.config;

import com.google.common.annotations.VisibleForTesting;
import com.elverel.db.datasource.config.DataSourceOptions;
import com.elverel.db.jpa.EntityManagerFactoryFactory;
import com.elverel.db.jpa.config.JPAOptions;
import com.elverel.db.jpa.config.properties.HibernateCachePropertySource;
import com.elverel.db.jpa.config.properties.HibernateCacheSystemPropertySource;
import com.elverel.db.jpa.config.properties.HibernatePropertySource;
import com.elverel.db.jpa.config.properties.IPropertySource;
import com.elverel.db.jpa.config.properties.ISystemPropertySource;
import com.elverel.db.resourcegovernance.tx.JpaTransactionManagerWrapper;
import com.elverel.service.repository.util.IRepositoryConfigurationUtils;

import jakarta.persistence.EntityManagerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.DependsOn;
import org.springframework.context.annotation.Primary;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.transaction.PlatformTransactionManager;

public class HibernateSupportConfiguration extends AbstractTransactionSupportConfiguration {
  private static final Logger S_LOGGER = LoggerFactory.getLogger(HibernateSupportConfiguration.class);

  public HibernateSupportConfiguration(){
    S_LOGGER.info("Creating HibernateSupportConfiguration");
  }

  /**
   * Fallback used by getJpaOptionsFromOptional when no JPAOptions bean exists. Site isolation is
   * then enabled only if the blank options say so.
   */
  @VisibleForTesting
  JPAOptions defaultJPAOptions() {
    S_LOGGER.info("Creating default JPAOptions");
    return JPAOptions.BLANK_OPTIONS;
  }

  /**
   * Default Hibernate property source, added only when the injected list holds no
   * HibernatePropertySource or subclass of it.
   */
  @VisibleForTesting
  HibernatePropertySource defaultHibernatePropertySource(DataSourceOptions dataSourceOptions) {
    S_LOGGER.info("Creating default HibernatePropertySource");
    return new HibernatePropertySource(localAppConfig(), dataSourceOptions);
  }

  @VisibleForTesting
  HibernateCachePropertySource defaultHibernateCachePropertySource() {
    S_LOGGER.info("Creating default HibernateCachePropertySource");
    return new HibernateCachePropertySource(localAppConfig());
  }

  @VisibleForTesting
  HibernateCacheSystemPropertySource defaultHibernateCacheSystemPropertySource() {
    S_LOGGER.info("Creating default HibernateCacheSystemPropertySource");
    return new HibernateCacheSystemPropertySource(localAppConfig());
  }

  /**
   * orElseGet calls defaultJPAOptions only when the Optional is empty, so its log line appears
   * only in that case.
   */
  private JPAOptions getJpaOptionsFromOptional(Optional<JPAOptions> jpaOptionsOptional) {
    return jpaOptionsOptional.orElseGet(this::defaultJPAOptions);
  }

  @Primary
  @Bean(name = "entityManagerFactory")
  public LocalContainerEntityManagerFactoryBean entityManagerFactory(DataSourceOptions dataSourceOptions,
      Optional<JPAOptions> jpaOptionsOptional,
      List<IPropertySource> propertySources,
      List<ISystemPropertySource> systemPropertySources,
      @Qualifier("workgroupDataSource") DataSource dataSource) {
    S_LOGGER.info("creating entityManagerFactory");
    // Both bean methods resolve JPAOptions on their own, but from the same Optional bean, so they
    // see the same options.
    JPAOptions jpaOptions = getJpaOptionsFromOptional(jpaOptionsOptional);

    // Create mutable List from the immutable list
    propertySources = new ArrayList<>(propertySources);
    // The check matches subclasses too. If the context provides a subclass of
    // HibernatePropertySource, no default is added, so the two never appear together.
    if (! (listContainsClass(propertySources, HibernatePropertySource.class)) ) {
      propertySources.add(defaultHibernatePropertySource(dataSourceOptions));
    }

    if (! (listContainsClass(propertySources, HibernateCachePropertySource.class)) ) {
      propertySources.add(defaultHibernateCachePropertySource());
    }

    // This list is copied only when a default must be added. When a matching source is already
    // present, the injected list is passed on unchanged.
    if (!(listContainsClass(systemPropertySources, HibernateCacheSystemPropertySource.class)) ) {
      systemPropertySources = new ArrayList<>(systemPropertySources);
      systemPropertySources.add(defaultHibernateCacheSystemPropertySource());
    }

    // Fails at startup when JPAOptions asks for site isolation but the manager class cannot be
    // loaded. This check reads only JPAOptions, not the pgsql.site_isolation.enabled property that
    // transactionManager also consults.
    if (jpaOptions.isSiteIsolationEnabled() && !getSiteIsolationTransactionManagerClass().isPresent()) {
      throw new IllegalStateException("Site Isolation is enabled but SiteIsolated Transaction manager is not present in the classpath. " +
          "Please import PRLS libraries to fix this error, or disable site isolation if you are exempt from Site Isolation");
    }

    propertySources.forEach((ps) ->
        S_LOGGER.info("Got a {} property source to configure EntityManagerFactory", ps.getClass()) );

    systemPropertySources.forEach((ps) ->
        S_LOGGER.info("Got a {} system property source to configure EntityManagerFactory", ps.getClass()) );
    // The lists passed on here hold the injected sources plus any defaults added above, in that
    // order.
    return EntityManagerFactoryFactory.buildEntityManagerFactory(dataSource,
        jpaOptions,
        propertySources,
        systemPropertySources);
  }

  <T> boolean listContainsClass(List<T> propertySources, Class<? extends T> targetClass) {
    // True when some element's runtime class is targetClass or a subclass of it. An empty list
    // gives false.
    return propertySources.stream().anyMatch(propSource -> targetClass.isAssignableFrom(propSource.getClass()));
  }

  /**
   * The factory bean is injected by qualifier. getObject below returns the EntityManagerFactory it
   * built.
   */
  @Primary
  @Bean(name = "transactionManager")
  @DependsOn("txManagementInitialized")
  public PlatformTransactionManager transactionManager(Optional<JPAOptions> jpaOptionsOptional,
                                                       DataSourceOptions dataSourceOptions,
                                                       @Qualifier("entityManagerFactory") LocalContainerEntityManagerFactoryBean entityManagerFactory,
                                                       IRepositoryConfigurationUtils repoConfigUtils,
                                                       AutowireCapableBeanFactory autowireCapableBeanFactory) {
    S_LOGGER.debug("creating transactionManager");
    JPAOptions jpaOptions = getJpaOptionsFromOptional(jpaOptionsOptional);

    // JPAOptions sets the starting value; the app config property can only turn it off, never on.
    boolean siteIsolationEnabled = jpaOptions.isSiteIsolationEnabled();

    // Site isolation can be turned off through the local app config
    if(!localAppConfig().getProperty("pgsql.site_isolation.enabled", Boolean.class).orElse(true)) {
      S_LOGGER.info("Disabling use of PRLS");
      siteIsolationEnabled = false;
    }

    // Any failure is rethrown as IllegalStateException with this bean's context attached. That
    // covers reflection errors, a class that is not a JpaTransactionManager, and a missing site
    // isolation class.
    try {
      PlatformTransactionManager transactionManager = getTransactionManagerInstance(
          siteIsolationEnabled,
          entityManagerFactory.getObject(),
          autowireCapableBeanFactory);
      return new JpaTransactionManagerWrapper(transactionManager, getTransactionActorDataTracker(),
          getTransactionIdentifierDataSource(), repoConfigUtils, dataSourceOptions);
    }catch (Exception e){
      throw new IllegalStateException("Error occurred while instantiating Transaction Manager", e);
    }
  }

  /**
   * Instantiates the site isolated transaction manager when site isolation is enabled, otherwise a plain
   * JpaTransactionManager.
   */
  @VisibleForTesting
  protected PlatformTransactionManager getTransactionManagerInstance(boolean siteIsolationEnabled,
                                                                   EntityManagerFactory factory,
                                                                   AutowireCapableBeanFactory autowireFactory) throws Exception {
    JpaTransactionManager mgr;
    // Callers must only pass true when getSiteIsolationTransactionManagerClass is present.
    // Otherwise the get below throws NoSuchElementException.
    if (siteIsolationEnabled) {
      @SuppressWarnings("OptionalGetWithoutIsPresent")
      Class<?> txnManagerClass = getSiteIsolationTransactionManagerClass().get();
      S_LOGGER.debug("Using transaction manager: " + txnManagerClass.getName());
      // The class needs a public no-argument constructor. The cast throws ClassCastException when
      // the class does not extend JpaTransactionManager.
      mgr = (JpaTransactionManager) txnManagerClass.getConstructor().newInstance();
      // Built by reflection outside Spring, so its @Autowired dependencies are injected here
      // before use.
      autowireFactory.autowireBean(mgr);
    } else {
      S_LOGGER.debug("Using JpaTransactionManager");
      mgr = new JpaTransactionManager();
    }

    // Both branches share this step, so either manager is tied to the same factory built by
    // entityManagerFactory.
    mgr.setEntityManagerFactory(factory);
    return mgr;
  }

  /**
   * Each call attempts to load the class again, so a missing class logs an error every time this
   * runs.
   */
  protected Optional<Class<?>> getSiteIsolationTransactionManagerClass(){
    return loadClass("com.vallalor.siteisolation.SiteIsolatedJpaTransactionManager");
  }

  @VisibleForTesting
  public Optional<Class<?>> loadClass(String className){
    Class txnManagerClass;

    try {
      // Class.forName also initialises the class, so static initialisers run on the first
      // successful load.
      txnManagerClass = Class.forName(className);
    } catch (ClassNotFoundException ex) {
      // The site isolation library is not on the classpath. Log an error so this is known,
      // but allow the service to still boot.
      S_LOGGER.error("Site Isolation disabled because an essential library was not found. Please enable/import site isolation library if this is unexpected.");
      // A missing class gives an empty Optional rather than an exception, so startup goes on
      // without site isolation.
      txnManagerClass = null;

    } catch (Exception e) {
      // Any other Exception from loading is not swallowed. It stops bean creation.
      throw new IllegalStateException("Error occurred while instantiating Site Isolation", e);
    }

    return Optional.ofNullable(txnManagerClass);
  }
}
