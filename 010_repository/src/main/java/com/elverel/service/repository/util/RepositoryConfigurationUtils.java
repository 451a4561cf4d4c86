package com.elverel.service.repository.util;

import static com.elverel.service.repository.RepositoryConstants.*;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.featureflag.IFeatureFlagService;
import com.elverel.service.repository.RepositoryFlavor;
import com.elverel.service.repository.RepositoryProxyType;

import java.util.Map;

public class RepositoryConfigurationUtils implements IRepositoryConfigurationUtils {
  static final long DEFAULT_SAMPLE_DELAY_MS = 10_000L;
  static final long DEFAULT_NOTIFIER_TIMEOUT_MS = 5_000L;
  static final double DEFAULT_TX_CPU_LIMIT = 0.8;

  private final IAppConfig m_appConfig;
  private final IFeatureFlagService m_featureFlagService;

  public RepositoryConfigurationUtils(IAppConfig appConfig) {
    this(appConfig, null);
  }

  /**
   * @param featureFlagService may be null; feature-flagged behaviour is then off.
   */
  public RepositoryConfigurationUtils(IAppConfig appConfig, IFeatureFlagService featureFlagService) {
    m_appConfig = appConfig;
    m_featureFlagService = featureFlagService;
  }

  private boolean bool(String key, boolean defaultValue) {
    return m_appConfig.getProperty(key, Boolean.class).orElse(defaultValue);
  }

  /**
   * An external repository has the configured flavor (generic when none is set); a local one is
   * packaged.
   */
  @Override
  public RepositoryFlavor getFlavor() {
    if (!bool(EXTERNAL_ENABLED, false)) {
      return RepositoryFlavor.PACKAGED;
    }
    return RepositoryFlavor.fromString(m_appConfig.getProperty(EXTERNAL_FLAVOR, String.class)
        .orElse(RepositoryFlavor.GENERIC.getValue()));
  }

  @Override
  public boolean isHosted() {
    return getFlavor().isExternal();
  }

  @Override
  public String getPgsqlHost() {
    return m_appConfig.getProperty(PGSQL_HOST, String.class).orElse("localhost");
  }

  @Override
  public int getPgsqlPort() {
    return m_appConfig.getProperty(PGSQL_PORT, Integer.class).orElse(DEFAULT_PGSQL_PORT);
  }

  @Override
  public boolean isSslEnabled() {
    return bool(PGSQL_SSL_ENABLED, false);
  }

  @Override
  public String getSslMode() {
    return m_appConfig.getProperty(PGSQL_SSL_SSLMODE, String.class).orElse(getFlavor().getSslMode());
  }

  @Override
  public int getJdbcLoginTimeout() {
    return m_appConfig.getProperty(JDBC_LOGIN_TIMEOUT, Integer.class).orElse(DEFAULT_JDBC_LOGIN_TIMEOUT);
  }

  @Override
  public boolean isUsingIAM() {
    return bool(PGSQL_IAM_ENABLED, false);
  }

  @Override
  public RepositoryProxyType getProxyType() {
    return bool(PGSQL_RDS_PROXY_ENABLED, false) ? RepositoryProxyType.RDS_PROXY : RepositoryProxyType.NONE;
  }

  @Override
  public String getProxyHost() {
    return m_appConfig.getProperty(PGSQL_RDS_PROXY_HOST, String.class).orElse(null);
  }

  @Override
  public int getProxyPort() {
    return PGSQL_RDS_PROXY_PORT;
  }

  @Override
  public boolean isUsingAssumeRole() {
    return bool(PGSQL_IAM_ASSUME_ROLE, false);
  }

  @Override
  public String getAssumeRoleArn() {
    return m_appConfig.getProperty(PGSQL_IAM_ASSUME_ROLE_ARN, String.class).orElse(null);
  }

  @Override
  public boolean isResourceGovernanceEnabled(String serviceIdentifier) {
    return bool(PGSQL_RESOURCE_GOVERNANCE_ENABLED, false) && m_featureFlagService != null
        && m_featureFlagService.isEnabled(PGSQL_RESOURCE_GOVERNANCE_FEATUREFLAG,
            Map.of(PGSQL_RESOURCE_GOVERNANCE_FEATUREFLAG_SERVICE_SCOPE, serviceIdentifier), false);
  }

  @Override
  public long getPgsqlResourceUsageSampleDelay() {
    return m_appConfig.getProperty(PGSQL_RESOURCE_GOVERNANCE_SAMPLE_DELAY_MS, Long.class).orElse(DEFAULT_SAMPLE_DELAY_MS);
  }

  @Override
  public long getPgsqlResourceUsageNotifierTimeout() {
    return m_appConfig.getProperty(PGSQL_RESOURCE_GOVERNANCE_NOTIFIER_TIMEOUT_MS, Long.class).orElse(DEFAULT_NOTIFIER_TIMEOUT_MS);
  }

  @Override
  public double getPgsqlResourceUsageTxCPULimit() {
    return m_appConfig.getProperty(PGSQL_RESOURCE_GOVERNANCE_TX_CPU_LIMIT, Double.class).orElse(DEFAULT_TX_CPU_LIMIT);
  }
}
