package com.elverel.db.config;

import com.vallalor.core.config.IAppConfig;
import com.elverel.db.datasource.config.DataSourceOptions;
import com.elverel.db.datasource.util.AppConfigSpringEnvironmentAdapter;
import com.elverel.db.resourcegovernance.IResourceUsageFilter;
import com.elverel.db.resourcegovernance.ITransactionActorContextProviderService;
import com.elverel.db.resourcegovernance.PgsqlCPUUsageFilter;
import com.elverel.db.resourcegovernance.PgsqlResourceUsagePoller;
import com.elverel.db.resourcegovernance.report.IResourceUsageDataConsumer;
import com.elverel.db.resourcegovernance.report.impl.BasicUsageDataReporter;
import com.elverel.db.resourcegovernance.sample.IPgsqlResourceStatSampler;
import com.elverel.db.resourcegovernance.sample.impl.PgsqlResourceStatSampler;
import com.elverel.db.resourcegovernance.tx.ITransactionActorContextTracker;
import com.elverel.db.resourcegovernance.tx.ITransactionIdentifierSource;
import com.elverel.db.resourcegovernance.tx.impl.TransactionActorContextTracker;
import com.elverel.db.resourcegovernance.tx.impl.TransactionIdentifierSource;
import com.elverel.service.repository.util.IRepositoryConfigurationUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;

/**
 * The RLM requires the ability to determine the workload owner (user/site) and workload (interactive/background) to
 * properly track CPU usage and block transactions as required. Services may determine this in different ways,
 * therefore, some of this configuration is broken out into this separate class. So, if you want to use the
 * repository/postgres resource manager, you will need to inherit from this class (or something derived from it.)
 */
public class AbstractTransactionSupportConfiguration {

  private final Logger s_logger = LoggerFactory.getLogger(getClass());

  @Autowired
  private ConfigurableApplicationContext m_appContext;

  @Autowired(required = false)
  private IAppConfig m_app;

  /*
   * Optionally provided by products which are capable of determining their own, intra-transaction,
   * usage actors (sites and users) for the purpose of RLM data collection and enforcement.
   */
  @Autowired(required = false)
  protected List<ITransactionActorContextProviderService> providers;

  /**
   * Lazily falls back to an adapter over the Spring Environment when no IAppConfig bean was
   * injected. The adapter is stored in m_app, so later calls reuse the same instance.
   */
  protected IAppConfig localAppConfig() {
    if (m_app == null) {
      s_logger.info("Creating AppConfigSpringEnvironmentAdapter for our IAppConfig");
      m_app = new AppConfigSpringEnvironmentAdapter(m_appContext.getEnvironment());
    }
    return m_app;
  }

  /**
   * Turns the optional provider list into an empty mutable list when no provider beans exist, so
   * the tracker is never given null.
   */
  protected List<ITransactionActorContextProviderService> getTransactionActorContextProviderServiceList() {
    if (providers == null) {
      providers = new ArrayList<>();
    }
    return providers;
  }

  /**
   * Builds a new tracker on every call. The transaction managers and the poller each get their own
   * instance, all over the same provider list.
   */
  protected ITransactionActorContextTracker getTransactionActorDataTracker() {
    return new TransactionActorContextTracker(getTransactionActorContextProviderServiceList());
  }

  protected ITransactionIdentifierSource getTransactionIdentifierDataSource() {
    return new TransactionIdentifierSource();
  }

  @Bean
  public IPgsqlResourceStatSampler queryResourceStatSampler(@Qualifier("workgroupDataSource") DataSource datasource) {
    // The sampler is given a connection supplier, not a connection, so a connection is requested
    // from the data source only when the supplier is invoked.
    return new PgsqlResourceStatSampler(() -> {
      try {
        return datasource.getConnection();
      } catch (SQLException e) {
        // Supplier cannot throw the checked SQLException, so it is wrapped unchecked with the
        // original as its cause.
        throw new RuntimeException(e);
      }
    });
  }

  @Bean
  public IResourceUsageFilter resourceUsageFilter(IRepositoryConfigurationUtils repoConfigUtils) {
    return new PgsqlCPUUsageFilter(repoConfigUtils);
  }

  @Bean
  public IResourceUsageDataConsumer resourceUsageDataConsumer(IResourceUsageFilter resourceUsageFilter) {
    return new BasicUsageDataReporter(resourceUsageFilter);
  }

  /**
   * The tracker comes from the overridable factory method, so subclasses control how actors are
   * resolved for polling too.
   */
  @Bean
  public PgsqlResourceUsagePoller pgsqlResourcePoller(DataSourceOptions dataSourceOptions,
      IRepositoryConfigurationUtils repoConfigUtils, IPgsqlResourceStatSampler sampleSource, IResourceUsageDataConsumer consumer) {
    return new PgsqlResourceUsagePoller(dataSourceOptions, repoConfigUtils, getTransactionActorDataTracker(),
        sampleSource, consumer);
  }
}
