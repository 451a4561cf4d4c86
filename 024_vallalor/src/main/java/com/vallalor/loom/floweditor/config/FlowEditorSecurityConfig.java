/*
 * Defines the flow editor's Spring Security filter chains, which are tried in @Order sequence so
 * that the first chain whose matcher fits a request handles it. The health check, /public and
 * /diagnostics chains permit everything, while the /api chain and the catch-all static-files chain
 * require a login and roles. Subclasses supply createConfigurer, and each protected chain calls it
 * with its own entry point: API calls get a bare 401, and browser pages are redirected to /signin.
 */
package com.vallalor.loom.floweditor.config;

import com.vallalor.loom.floweditor.security.ExternalRedirectEntryPoint;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;
import org.springframework.http.HttpStatus;
import org.springframework.security.config.annotation.SecurityConfigurerAdapter;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.web.AuthenticationEntryPoint;
import org.springframework.security.web.DefaultSecurityFilterChain;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.authentication.HttpStatusEntryPoint;

abstract class FlowEditorSecurityConfig {
  /**
   * Returns the configurer that installs authentication on a chain; the entry point decides what
   * an unauthenticated request receives.
   */
  protected abstract SecurityConfigurerAdapter<DefaultSecurityFilterChain, HttpSecurity>
      createConfigurer(AuthenticationEntryPoint entryPoint);

  @Order(1)
  @Configuration
  public class HealthCheckConfig {

    /**
     * When false, /metrics does not match this chain and falls through to the static-files chain,
     * whose pattern then demands FLOW_EDITOR.
     */
    @Value("${maestro.prometheus.prometheus_metrics_enabled:false}")
    private boolean isPrometheusMetricsEnabled;

    @Bean
    public SecurityFilterChain healthCheckFilterChain(HttpSecurity http) throws Exception {
      http.securityMatcher(
              request -> {
                String servletPath = request.getServletPath();
                // Compares the exact servlet path, so a subpath such as /check_status/x is not
                // treated as a health check.
                return servletPath.equals("/check_status")
                    || (isPrometheusMetricsEnabled && servletPath.equals("/metrics"));
              })
          .authorizeHttpRequests((authorize) -> authorize.anyRequest().permitAll());
      return http.build();
    }
  }

  @Order(2)
  @Configuration
  public class PublicConfig {

    @Bean
    protected SecurityFilterChain configure(HttpSecurity http) throws Exception {
      http.securityMatcher("/public/**")
          .authorizeHttpRequests((authorize) -> authorize.anyRequest().permitAll());
      return http.build();
    }
  }

  @Order(3)
  @Configuration
  public class DiagnosticsConfig {

    @Bean
    public SecurityFilterChain diagnosticsFilterChain(HttpSecurity http) throws Exception {
      http.securityMatcher("/diagnostics/**")
          .authorizeHttpRequests((authorize) -> authorize.anyRequest().permitAll());
      return http.build();
    }
  }

  @Order(4)
  @Configuration
  public class ApiConfig {

    @Bean
    public SecurityFilterChain apiFilterChain(HttpSecurity http) throws Exception {
      http.securityMatcher("/api/**")
          .authorizeHttpRequests(
              (authorize) ->
                  authorize
                      .requestMatchers("/api/configuration/**")
                      .authenticated()
                      .anyRequest()
                      .hasRole("FLOW_EDITOR"))
          .sessionManagement((session) -> session.sessionCreationPolicy(SessionCreationPolicy.NEVER))
          .with(createConfigurer(new HttpStatusEntryPoint(HttpStatus.UNAUTHORIZED)), (configurer) -> {})
          .csrf((csrf) -> csrf.disable());

      return http.build();
    }
  }

  @Configuration
  public class StaticFilesConfig {

    @Bean
    public SecurityFilterChain staticFilesFilterChain(HttpSecurity http) throws Exception {
      // Has no securityMatcher and no @Order, so it sorts after the ordered chains and takes every
      // request they did not match. For example, /flows/7 has a first segment outside the excluded
      // list and needs FLOW_EDITOR, while /static/app.js or /testResources/x needs only an
      // authenticated user.
      http.authorizeHttpRequests(
              (authorize) ->
                  authorize
                      .requestMatchers(
                          // NOTE: regex excludes the top-level paths handled by other filter chains
                          "/{:^(?!api$|static$|check_status$|diagnostics$|testResources$|public$).*}/**",
                          "/")
                      .hasRole("FLOW_EDITOR")
                      .anyRequest()
                      .authenticated())
          .sessionManagement((session) -> session.sessionCreationPolicy(SessionCreationPolicy.NEVER))
          .with(createConfigurer(new ExternalRedirectEntryPoint("/signin")), (configurer) -> {})
          .exceptionHandling(
              e -> // Extend exception handling to include user-friendly error page
                  e.accessDeniedPage("/static/index-web-403.html"));

      return http.build();
    }
  }
}
