package com.vallalor.loom.rest.spring;

import com.vallalor.loom.rest.corsproxy.CORSProxyServlet;

import org.springframework.boot.web.servlet.ServletRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/** Spring configuration for the CORS proxy servlet. */
@Configuration
public class CorsProxyServletConfig {

  /** Registers the CORS proxy servlet under /CORSProxyServlet. */
  @Bean
  public ServletRegistrationBean CorsProxyServletBean() {
    ServletRegistrationBean bean =
        new ServletRegistrationBean(
            new CORSProxyServlet(), new String[] {"/CORSProxyServlet/*"});
    // A load-on-startup value of 1 makes the container initialize the servlet at startup rather
    // than on its first request.
    bean.setLoadOnStartup(1);
    return bean;
  }
}
