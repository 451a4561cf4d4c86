/*
 * Registers the servlet filters that wrap requests, plus CORS settings and a CORS proxy filter
 * when their flags are on. Ordered filters run from the lowest value up:
 * StandardInstrumentedFilter (-101), MdcIntegrationFilter (-100), ApiLoggingFilter (-99), then
 * CatchAllErrorsFilter (-98). The other registrations set no order of their own, and some filter
 * constructors take values from maestro.* properties injected into the fields.
 */
package com.vallalor.loom.rest.spring;

import com.vallalor.loom.common.filters.MdcIntegrationFilter;
import com.vallalor.loom.floweditor.resources.exceptionMapping.CatchAllErrorsFilter;
import com.vallalor.loom.rest.corsproxy.CORSProxyFilter;
import com.vallalor.loom.rest.logging.ApiLoggingFilter;
import com.vallalor.loom.rest.security.SecureResponseFilter;
import com.elverel.endeavour.client.http.StandardInstrumentedFilter;

import jakarta.servlet.DispatcherType;

import java.util.EnumSet;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;
import org.springframework.core.type.AnnotatedTypeMetadata;
import org.springframework.web.filter.CharacterEncodingFilter;
import org.springframework.web.servlet.config.annotation.CorsRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
public class FilterConfig {

  public static final int API_LOGGER_FILTER_ORDER = -99;
  public static final int MDC_INTEGRATION_FILTER_ORDER = -100;
  public static final int STANDARD_INSTRUMENTED_FILTER_ORDER = -101;
  public static final int CATCH_ALL_ERRORS_FILTER_ORDER = -98;
  public static final int TOKEN_AUTH_FILTER_ORDER = -97;

  /**
   * None of these four placeholders has a default after a colon, so each property must resolve
   * when this configuration is created.
   */
  @Value("${maestro.registration_uri}")
  private String registrationUri;

  @Value("${maestro.corsproxy.enabled}")
  private boolean isCORSProxyEnabled;

  @Value("${maestro.corsproxy.headerprefix}")
  private String proxyHeaderPrefix;

  @Value("${maestro.log_workgroup_session}")
  private boolean logWorkgroupSession;

  @Bean
  @Order(API_LOGGER_FILTER_ORDER)
  public FilterRegistrationBean apiLoggingRegistration() {
      FilterRegistrationBean registration = new FilterRegistrationBean();
      registration.setFilter(new ApiLoggingFilter());
      registration.setOrder(API_LOGGER_FILTER_ORDER);
      return registration;
  }

  @Bean
  @Order(MDC_INTEGRATION_FILTER_ORDER)
  public FilterRegistrationBean requestScopeFilter() {
    FilterRegistrationBean registration = new FilterRegistrationBean();
    registration.setOrder(MDC_INTEGRATION_FILTER_ORDER);
    registration.setFilter(new MdcIntegrationFilter(logWorkgroupSession));
    return registration;
  }

  @Bean
  @Order(CATCH_ALL_ERRORS_FILTER_ORDER)
  public FilterRegistrationBean catchAllErrorFilter() {
    FilterRegistrationBean registration = new FilterRegistrationBean();
    registration.setFilter(new CatchAllErrorsFilter());
    registration.setOrder(CATCH_ALL_ERRORS_FILTER_ORDER);
    return registration;
  }

  @Bean
  @Order(STANDARD_INSTRUMENTED_FILTER_ORDER)
  public FilterRegistrationBean requestStandardInstrumentedFilter() {
    // Lowest order of the filters here, so it runs before the others
    FilterRegistrationBean registration = new FilterRegistrationBean();
    registration.setOrder(STANDARD_INSTRUMENTED_FILTER_ORDER);
    registration.setFilter(new StandardInstrumentedFilter());
    return registration;
  }

  @Bean
  @Conditional(CorsEnabledCondition.class)
  public WebMvcConfigurer corsConfigurer() {
      return new WebMvcConfigurer() {
          @Override
          public void addCorsMappings(CorsRegistry registry) {
            registry.addMapping("/*")
              .allowCredentials(true)
              .allowedHeaders("*")
              .allowedMethods("GET", "POST", "DELETE")
                  .allowedOriginPatterns("http://localhost:[*]", "https://localhost:[*]");
          }
      };
  }

  /**
   * Reads maestro.cors.enabled with a "false" default, so corsConfigurer is created only when the
   * value is true.
   */
  static class CorsEnabledCondition implements Condition {
    @Override
    public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
      return Boolean.valueOf(context.getEnvironment().getProperty("maestro.cors.enabled", "false"));
    }
  }

  @Bean
  public FilterRegistrationBean filterRegistration() {
    FilterRegistrationBean registration = new FilterRegistrationBean();
    registration.setFilter(new SecureResponseFilter(registrationUri));
    registration.setName("SecureResponseFilter");
    registration.addUrlPatterns("/*");
    // Match-after places this URL mapping after mappings already declared for the servlet context.
    // allOf(DispatcherType) makes the filter run on forward, include, async and error dispatches
    // as well as plain requests.
    registration.setMatchAfter(true);
    registration.setDispatcherTypes(EnumSet.allOf(DispatcherType.class));
    return registration;
  }

  /**
   * Reads the same maestro.corsproxy.enabled property that fills isCORSProxyEnabled, but through
   * Boolean.valueOf with a "false" default, so the proxy filter is registered only when the value
   * is "true", ignoring case.
   */
  static class CorsProxyEnabledCondition implements Condition {
    @Override
    public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
      return Boolean.valueOf(context.getEnvironment().getProperty("maestro.corsproxy.enabled", "false"));
    }
  }

  @Bean
  @Conditional(CorsProxyEnabledCondition.class)
  public FilterRegistrationBean corsFilterRegistration() {
    FilterRegistrationBean registration = new FilterRegistrationBean();
    registration.setFilter(new CORSProxyFilter(isCORSProxyEnabled, proxyHeaderPrefix));
    registration.setName("CORSProxyFilter");
    registration.addUrlPatterns("/prep/proxy/*");
    registration.setMatchAfter(true);
    registration.setDispatcherTypes(EnumSet.allOf(DispatcherType.class));
    return registration;
  }

  @Bean
  public FilterRegistrationBean characterEncodingRegistration() {
    FilterRegistrationBean registration = new FilterRegistrationBean();
    // The true flag forces UTF-8 on both request and response, even when the request already names
    // another encoding. No URL pattern is added, so the registration applies to all requests.
    registration.setFilter(new CharacterEncodingFilter("utf-8", true));
    return registration;
  }

}
