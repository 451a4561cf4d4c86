/*
 * Supplies the primary "transactionManager" bean for plain JDBC transactions. It puts a Spring
 * DataSourceTransactionManager on the workgroup data source, then wraps it in a
 * TransactionManagerWrapper. The wrapper also gets the inherited actor tracker, an identifier
 * source, the repository config utils and the data source options. @DependsOn makes Spring create
 * the "txManagementInitialized" bean before this one.
 */
package com.elverel.db.config;

import com.elverel.db.datasource.config.DataSourceOptions;
import com.elverel.db.resourcegovernance.tx.TransactionManagerWrapper;
import com.elverel.service.repository.util.IRepositoryConfigurationUtils;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.DependsOn;
import org.springframework.context.annotation.Primary;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.PlatformTransactionManager;

/**
 * Basic transaction support configuration using a plain DataSourceTransactionManager on the workgroup data source.
 */
public class BasicTransactionSupportConfiguration extends AbstractTransactionSupportConfiguration {

  private static final Logger S_LOGGER = LoggerFactory.getLogger(BasicTransactionSupportConfiguration.class);

  public BasicTransactionSupportConfiguration() {
    S_LOGGER.info("Creating BasicTransactionSupportConfiguration");
  }

  @Primary
  @Bean(name = "transactionManager")
  @DependsOn("txManagementInitialized")
  public PlatformTransactionManager transactionManager(@Qualifier("workgroupDataSource") DataSource datasource,
      IRepositoryConfigurationUtils repoConfigUtils, DataSourceOptions dataSourceOptions) {
    DataSourceTransactionManager transactionManager = new DataSourceTransactionManager(datasource);

    // getTransactionActorDataTracker builds a new tracker on every call. This wrapper and the
    // parent's poller bean each hold their own tracker, both over the same provider list.
    return new TransactionManagerWrapper(transactionManager, getTransactionActorDataTracker(),
        getTransactionIdentifierDataSource(), repoConfigUtils, dataSourceOptions);
  }
}
