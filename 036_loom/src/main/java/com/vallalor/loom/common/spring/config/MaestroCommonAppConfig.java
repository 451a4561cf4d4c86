package com.vallalor.loom.common.spring.config;

import com.vallalor.loom.common.spring.util.ApplicationContextSpringleton;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/** Spring configuration for Maestro components that require code or components from Spring. */
@Configuration
@ComponentScan(basePackages = {"com.vallalor.loom.common.helper"})
public class MaestroCommonAppConfig {

  // Spring hands this bean the application context, which fills the static context that
  // ApplicationContextSpringleton.getBean reads from.
  @Bean
  public ApplicationContextSpringleton applicationContextSpringleton() {
    return new ApplicationContextSpringleton();
  }
}
