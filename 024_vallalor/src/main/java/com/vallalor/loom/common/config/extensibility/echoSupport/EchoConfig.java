package com.vallalor.loom.common.config.extensibility.echoSupport;

import com.vallalor.loom.common.spring.config.ConditionalOnApplicationProperty;
import com.vallalor.loom.extensibility.plugin.ExtensibilityPlugin;
import com.vallalor.loom.plugins.echoSupport.EchoExecutorFactory;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;

/**
 * Loaded only when maestro.extensions.echo.mode is "on" and the same configuration of
 * config.extensions is not registered, so that one echo plugin at most is collected for
 * ExtensibilityContext.
 */
@Configuration("echoSupportConfig")
@ConditionalOnApplicationProperty(value = "maestro.extensions.echo.mode", expected = "on")
@ConditionalOnMissingBean(com.vallalor.loom.common.config.extensions.EchoConfig.class)
public class EchoConfig {
  @Bean
  @Scope("singleton")
  public ExtensibilityPlugin echoPlugin() {
    return EchoExecutorFactory.asPlugin();
  }
}
