/*
 * Turns on Spring Security for the flow editor when the FlowEditorMode condition holds, registers
 * the security filter at a fixed servlet filter order, and makes FlowEditorAppContext the primary
 * PrepAppContext. maestro.authentication.mode selects a FlowEditorSecurityConfig subclass: "on"
 * uses TableauAuthenticationConfigurer backed by a gRPC authentication service client, and "mock"
 * uses MockAuthenticationConfigurer. The chosen subclass answers createConfigurer for the
 * inherited API and static-files chains.
 */
package com.vallalor.loom.floweditor.config;

import com.vallalor.grpc.clientbuilder.ProxyClientFactory;
import com.vallalor.grpc.discovery.ServiceDiscoveryProvider;
import com.vallalor.loom.common.security.PrepAppContext;
import com.vallalor.loom.common.spring.config.ConditionalOnApplicationProperty;
import com.vallalor.loom.floweditor.mock.MockAuthenticationConfigurer;
import com.vallalor.loom.floweditor.security.FlowEditorAppContext;
import com.vallalor.loom.floweditor.security.FlowEditorAuthorityService;
import com.vallalor.loom.floweditor.security.TableauAuthenticationConfigurer;
import com.vallalor.loom.rest.authentication.AuthenticationServiceClient;
import com.vallalor.loom.rest.authentication.IAuthenticationService;
import com.vallalor.loom.rest.spring.AppConfig;

import jakarta.servlet.Filter;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.core.annotation.Order;
import org.springframework.security.config.annotation.SecurityConfigurerAdapter;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.web.AuthenticationEntryPoint;
import org.springframework.security.web.DefaultSecurityFilterChain;
import org.springframework.security.web.context.AbstractSecurityWebApplicationInitializer;

@EnableWebSecurity
@Conditional(FlowEditorMode.class)
@Configuration
public class SecurityConfig {

  /**
   * Order 0 for the servlet filter registration; among registered filters, lower orders run
   * earlier.
   */
  public static final int SECURITY_FILTER_ORDER = 0;

  /** Registers the Spring Security filter chain with an explicit order. */
  @Bean
  @Order(SECURITY_FILTER_ORDER)
  public FilterRegistrationBean securityFilterChain(
      @Qualifier(AbstractSecurityWebApplicationInitializer.DEFAULT_FILTER_NAME)
      Filter securityFilter) {
    // Wraps the filter Spring Security publishes under its default name,
    // "springSecurityFilterChain", and registers it under that same name with order
    // SECURITY_FILTER_ORDER.
    var registration = new FilterRegistrationBean(securityFilter);
    registration.setName(AbstractSecurityWebApplicationInitializer.DEFAULT_FILTER_NAME);
    registration.setOrder(SECURITY_FILTER_ORDER);
    return registration;
  }

  /**
   * Primary, so a PrepAppContext injection picks this bean when several candidates exist.
   */
  @Primary
  @Bean
  public PrepAppContext getAuthenticationContext() {
    return new FlowEditorAppContext();
  }

  @ConditionalOnApplicationProperty(
      value = "maestro.authentication.mode",
      expected = "on")
  @Configuration
  public class AuthOnConfig extends FlowEditorSecurityConfig {

    private final AuthenticationServiceClient client;
    private final FlowEditorAuthorityService flowEditorAuthorityService;

    public AuthOnConfig(
        AppConfig config,
        ServiceDiscoveryProvider serviceDiscoveryProvider,
        ProxyClientFactory clientFactory,
        FlowEditorAuthorityService flowEditorAuthorityService) {
      // The gRPC service name is looked up from AppConfig, and the single client built here is
      // shared by every configurer this class creates.
      final var authServiceName = config.getGRPCServiceName(IAuthenticationService.class);
      this.client = new AuthenticationServiceClient(clientFactory, authServiceName);
      this.flowEditorAuthorityService = flowEditorAuthorityService;
    }

    @Override
    protected SecurityConfigurerAdapter<DefaultSecurityFilterChain, HttpSecurity> createConfigurer(
        AuthenticationEntryPoint entryPoint) {

      // Called once per protected chain, so each chain gets its own configurer and entry point but
      // the same client and authority service.
      return new TableauAuthenticationConfigurer(
          client, entryPoint, flowEditorAuthorityService);
    }
  }

  @ConditionalOnApplicationProperty(
      value = "maestro.authentication.mode",
      expected = "mock")
  @Configuration
  public class MockConfig extends FlowEditorSecurityConfig {

    @Override
    protected SecurityConfigurerAdapter<DefaultSecurityFilterChain, HttpSecurity> createConfigurer(AuthenticationEntryPoint entryPoint) {
      // The mock configurer receives only the entry point.
      return new MockAuthenticationConfigurer(entryPoint);
    }
  }
}
