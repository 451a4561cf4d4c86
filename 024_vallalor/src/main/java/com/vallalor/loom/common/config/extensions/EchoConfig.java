/*
 * Registers the echo plugin as an ExtensibilityPlugin bean when maestro.extensions.echo.mode is
 * "on". The EchoConfig in the echoSupport package is conditional on this class's bean being
 * missing, which keeps a second echo plugin out.
 */
package com.vallalor.loom.common.config.extensions;

import com.vallalor.loom.common.spring.config.ConditionalOnApplicationProperty;
import com.vallalor.loom.extensibility.plugin.ExtensibilityPlugin;
import com.vallalor.loom.plugins.echoSupport.EchoExecutorFactory;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;

@Configuration
@ConditionalOnApplicationProperty(value = "maestro.extensions.echo.mode", expected = "on")
public class EchoConfig {
  @Bean
  @Scope("singleton")
  public ExtensibilityPlugin echoPlugin() {
    return EchoExecutorFactory.asPlugin();
  }
}
