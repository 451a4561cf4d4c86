/*
 * Spring configuration, active only when maestro.postgres_enabled is "true", that imports the data
 * source setup with Hibernate and proxy-mode transactions and supplies the database beans around
 * it. The process_type property is read twice: once for the user context's service identifier and
 * once for the data source's application name, so both carry the same value. Spring builds
 * databaseUserContext before dataSourceOptions because it is a parameter of the latter. The JPA
 * entity packages are chosen from two injected properties when jpaOptions is created.
 */
package com.vallalor.loom.rest.spring.databasesupport;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.loom.floweditor.config.SessionConfig;
import com.vallalor.loom.rest.spring.configHelpers.ConditionalOnStringApplicationProperty;
import com.elverel.config.LegacyPgsqlRegistry;
import com.elverel.db.annotations.Features;
import com.elverel.db.annotations.ImportDataSourceConfiguration;
import com.elverel.db.datasource.config.DataSourceOptions;
import com.elverel.db.factory.DatabaseUserContextFactory;
import com.elverel.db.jpa.config.JPAOptions;
import com.elverel.db.model.DatabaseUserContext;
import com.elverel.db.model.DatabaseUserContextConfig;

import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.AdviceMode;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ImportDataSourceConfiguration(
        features = Features.HIBERNATE_AND_TX,
        txAdviceMode = AdviceMode.PROXY)
@ConditionalOnStringApplicationProperty(property = "maestro.postgres_enabled", val = "true")
public class LoomDbConfig {
    /**
     * The placeholder has no default. The value is unboxed in getPackagesToScan, where true adds
     * two entity packages.
     */
    @Value("${maestro.register_sos_beans}")
    private Boolean registerSosBeans;

    /**
     * Converted to the enum by name, so the property text must match a constant such as POSTGRES
     * to add the session repository package.
     */
    @Value("${maestro.floweditor.sessionStorage}")
    private SessionConfig.SessionStorage sessionStorage;

    private static final Logger S_LOGGER = LoggerFactory.getLogger(LoomDbConfig.class);

    @Bean
    public LegacyPgsqlRegistry legacyPgsqlRegistry(IAppConfig app)
    {
        // Wraps the app config. The service discovery configuration registers this registry under
        // the name "pgsql".
        return new LegacyPgsqlRegistry(app);
    }

    /**
     * Builds the database user context for this service, identified by its process type.
     *
     * @param appConfig
     * @param appContext
     * @return DatabaseUserContext
     */
    @Bean
    public DatabaseUserContext databaseUserContext(final IAppConfig appConfig, final ApplicationContext appContext) {
        // The service identifier is process_type, or the empty string when that is unset. The
        // database user is fixed to "default" and least-privilege support is turned off.
        final DatabaseUserContextConfig userContextConfig = DatabaseUserContextConfig.Builder.instance()
                .withServiceIdentifier(getServiceName(appContext))
                .withDbUserIdentifier("default")
                .withLeastPrivilegeSupported(false)
                .build();
        return DatabaseUserContextFactory.createDatabaseUserContext(appConfig, userContextConfig);
    }


    @Bean
    public DataSourceOptions dataSourceOptions(final IAppConfig appConfig,
                                               final DatabaseUserContext databaseUserContext,
                                               final ApplicationContext appContext)
    {
        // The same lookup as in databaseUserContext, so the application name matches the context's
        // service identifier.
        final String processType = getServiceName(appContext);

        S_LOGGER.info("Creating DataSourceOptions with applicationName " + processType);

        return DataSourceOptions.Builder.instance()
                .fromAppConfig(appConfig)
                .withApplicationName(processType)
                .withDatabaseUserContext(databaseUserContext)
                .build();
    }

    private String getServiceName(final ApplicationContext appContext) {
        // Returns "" rather than null when process_type is absent.
        return appContext.getEnvironment().getProperty("process_type", "");
    }

    // Entity packages to scan for JPA, depending on SOS bean registration and session storage.
    private Set<String> getPackagesToScan() {
        // Example: registerSosBeans true and storage POSTGRES gives three packages, while false
        // with any other storage gives an empty set. Order is not kept.
        final Set<String> packagesToScan = new HashSet<>();
        if (registerSosBeans) {
            packagesToScan.add("com.elverel.model.repository");
            packagesToScan.add("com.elverel.sos");
        }
        if (sessionStorage.equals(SessionConfig.SessionStorage.POSTGRES)) {
            packagesToScan.add("com.vallalor.loom.floweditor.session.repository");
        }
        return packagesToScan;
    }

    @Bean
    public JPAOptions jpaOptions() {
        // The package set is computed once, when this bean is created.
        return new JPAOptions(getPackagesToScan(), false);
    }
}
