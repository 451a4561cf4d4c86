package com.elverel.db.config;

import com.elverel.config.LegacyPgsqlRegistry;
import com.elverel.service.discovery.ServiceDiscoveryClient;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

/**
 * Starts the data source's own service discovery client with the bean and stops it with the bean,
 * so the repository instance is known before the first connection is asked for.
 */
public class LocalServiceDiscoveryClientLifecycleHelper implements InitializingBean, DisposableBean {
  final LegacyPgsqlRegistry m_legacyPgsqlRegistry;
  final ServiceDiscoveryClient m_serviceDiscoveryClient;

  public LocalServiceDiscoveryClientLifecycleHelper(LegacyPgsqlRegistry legacyPgsqlRegistry,
      ServiceDiscoveryClient serviceDiscoveryClient) {
    m_legacyPgsqlRegistry = legacyPgsqlRegistry;
    m_serviceDiscoveryClient = serviceDiscoveryClient;
  }

  @Override
  public void afterPropertiesSet() {
    m_serviceDiscoveryClient.start();
    m_serviceDiscoveryClient.refresh(false);
  }

  @Override
  public void destroy() {
    m_serviceDiscoveryClient.close();
  }
}
