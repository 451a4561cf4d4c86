/*
 * Only when maestro.document_resources.mode equals "default", stores the injected IConfig in
 * ConfigUtils' static slot after injection. Static callers of ConfigUtils then see whichever
 * IConfig bean the context provides.
 */
package com.vallalor.loom.rest.spring;

import com.vallalor.loom.common.ConfigUtils;
import com.vallalor.loom.common.IConfig;
import com.vallalor.loom.common.spring.config.ConditionalOnApplicationProperty;

import jakarta.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnApplicationProperty(
    value = "maestro.document_resources.mode",
    expected = "default")
public class DocumentResourcesAllowedPathsConfigInitializer {

  @Autowired private IConfig allowedPathsConfig;

  @PostConstruct
  public void initConfigUtils() {
    ConfigUtils.setAppConfig(allowedPathsConfig);
  }
}
