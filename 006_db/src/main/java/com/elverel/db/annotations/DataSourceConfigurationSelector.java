/*
 * Turns the attributes of ImportDataSourceConfiguration on the importing class into the
 * configuration classes Spring should load. Features chooses between Hibernate and plain
 * transaction support, and the advice mode chooses the matching nested class of
 * TransactionManagementConfiguration. With the annotation's defaults (TX, PROXY), the result is
 * TransactionManagementConfiguration, its Proxy class, WorkgroupDataSourceConfig and
 * BasicTransactionSupportConfiguration.
 */
package com.elverel.db.annotations;

import com.elverel.db.config.BasicTransactionSupportConfiguration;
import com.elverel.db.config.HibernateSupportConfiguration;
import com.elverel.db.config.TransactionManagementConfiguration;
import com.elverel.db.config.WorkgroupDataSourceConfig;

import java.util.Map;

import org.springframework.context.annotation.AdviceMode;
import org.springframework.context.annotation.ImportSelector;
import org.springframework.core.type.AnnotationMetadata;

/**
 * Picks the configurations {@link ImportDataSourceConfiguration} asks for.
 */
public class DataSourceConfigurationSelector implements ImportSelector {
    @Override
    public String[] selectImports(AnnotationMetadata importingClassMetadata) {
        // Enum attributes come back as enum constants here, which the casts below rely on.
        Map<String, Object> attributes = importingClassMetadata.getAnnotationAttributes(ImportDataSourceConfiguration.class.getName());
        Features features = (Features) attributes.get("features");
        AdviceMode adviceMode = (AdviceMode) attributes.get("txAdviceMode");
        // Anything other than HIBERNATE_AND_TX, that is TX, gets the basic transaction support.
        Class<?> support = features == Features.HIBERNATE_AND_TX ? HibernateSupportConfiguration.class : BasicTransactionSupportConfiguration.class;
        // Only ASPECTJ selects the AspectJ variant; every other mode gets the proxy-based one.
        Class<?> txManagement = adviceMode == AdviceMode.ASPECTJ ? TransactionManagementConfiguration.AspectJ.class
            : TransactionManagementConfiguration.Proxy.class;
        return new String[] {
            TransactionManagementConfiguration.class.getName(),
            txManagement.getName(),
            WorkgroupDataSourceConfig.class.getName(),
            support.getName()
        };
    }
}
