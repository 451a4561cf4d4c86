package com.vallalor.loom.common.config;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * Configuration for connection thread pool management.
 */
@EnableConfigurationProperties(ConnectionThreadPoolProperties.class)
@Configuration
public class ConnectionThreadPoolConfig {
}
