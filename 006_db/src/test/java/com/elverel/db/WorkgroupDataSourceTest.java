/*
 * Starts a Spring context twice, once with the plain transaction feature and once with Hibernate
 * plus transactions, feeding connection settings through a map property source. It then runs three
 * queries in one transaction to check the database, the login user and the application name. The
 * user comes from the default key config, which maps to jdbc.username and jdbc.password.
 */
package com.elverel.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.vallalor.core.config.IAppConfig;
import com.elverel.db.annotations.Features;
import com.elverel.db.annotations.ImportDataSourceConfiguration;
import com.elverel.db.datasource.config.DataSourceOptions;
import com.elverel.db.datasource.util.AppConfigSpringEnvironmentAdapter;
import com.elverel.db.factory.DatabaseUserContextFactory;
import com.elverel.db.jpa.config.JPAOptions;
import com.elverel.db.model.DatabaseUserContextConfig;
import com.elverel.db.resourcegovernance.tx.TransactionManagerWrapper;

import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MapPropertySource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * An application imports the data source configuration and runs a transaction on the repository
 * PostgreSQL (set up by the CI lines: database workgroup, user elverel on 127.0.0.1:5432).
 */
class WorkgroupDataSourceTest {

    /**
     * This class is not itself a configuration class; its beans take effect through the annotated
     * subclasses.
     */
    static class App {
        @Bean
        IAppConfig appConfig(ConfigurableEnvironment environment) {
            // Lets the data source configuration read the test's map property source through
            // IAppConfig.
            return new AppConfigSpringEnvironmentAdapter(environment);
        }

        @Bean
        DataSourceOptions dataSourceOptions(IAppConfig appConfig) {
            // No user identifier is set, so the factory reads pgsql.dbuser.default.keyconfig;
            // since that is absent, it falls back to jdbc.username and jdbc.password, here
            // elverel.
            DatabaseUserContextConfig userConfig = DatabaseUserContextConfig.Builder.instance().withServiceIdentifier("db-test").build();
            // The application name given here is the value that
            // current_setting('application_name') must return.
            return DataSourceOptions.Builder.instance().fromAppConfig(appConfig).withApplicationName("db-test")
                    .withDatabaseUserContext(DatabaseUserContextFactory.createDatabaseUserContext(appConfig, userConfig)).build();
        }
    }

    @Configuration
    @ImportDataSourceConfiguration(features = Features.TX)
    static class JdbcApp extends App {
    }

    @Configuration
    @ImportDataSourceConfiguration(features = Features.HIBERNATE_AND_TX)
    static class JpaApp extends App {
        @Bean
        JPAOptions jpaOptions() {
            // Only the Hibernate variant defines JPAOptions; with no packages, no entities are
            // scanned.
            return new JPAOptions(Set.of(), false);
        }
    }

    @ParameterizedTest
    @ValueSource(classes = {JdbcApp.class, JpaApp.class})
    void transactionRunsOnTheRepositoryAsTheConfiguredUser(Class<?> app) {
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext()) {
            // The source is added first and before refresh, so these values win over other sources
            // and are visible when the beans are created.
            context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("test", Map.of(
                    "pgsql.host", "127.0.0.1", "pgsql.port", "5432", "pgsql.database", "workgroup",
                    "jdbc.username", "elverel", "jdbc.password", "elverel")));
            context.register(app);
            context.refresh();

            PlatformTransactionManager txManager = context.getBean(PlatformTransactionManager.class);
            assertInstanceOf(TransactionManagerWrapper.class, txManager);
            // Looks up the data source by the bean name the imported configuration must give it.
            JdbcTemplate jdbc = new JdbcTemplate(context.getBean("workgroupDataSource", DataSource.class));

            // All three queries run inside one callback of the transaction template and come back
            // as one array, which is checked in order below.
            String[] seen = new TransactionTemplate(txManager).execute(status -> new String[] {
                    jdbc.queryForObject("SELECT current_user", String.class),
                    jdbc.queryForObject("SELECT current_setting('application_name')", String.class),
                    jdbc.queryForObject("SELECT current_database()", String.class)});
            assertEquals("elverel", seen[0]);
            assertEquals("db-test", seen[1]);
            assertEquals("workgroup", seen[2]);
        }
    }
}
