package com.elverel.db.config;

import org.springframework.context.annotation.AdviceMode;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.PropertySource;
import org.springframework.transaction.annotation.EnableTransactionManagement;

/**
 * Transaction management for the repository data source, and the defaults of the data source
 * settings (elverel-db-defaults.properties; the application's own settings override them).
 * DataSourceConfigurationSelector imports it with the nested class of the chosen advice mode.
 */
@PropertySource("classpath:elverel-db-defaults.properties")
public class TransactionManagementConfiguration {
  /**
   * The transaction managers depend on this marker, so they are created once transaction
   * management is set up.
   */
  @Bean
  public Object txManagementInitialized() {
    return Boolean.TRUE;
  }

  @EnableTransactionManagement(mode = AdviceMode.PROXY)
  public static class Proxy {
  }

  @EnableTransactionManagement(mode = AdviceMode.ASPECTJ)
  public static class AspectJ {
  }
}
