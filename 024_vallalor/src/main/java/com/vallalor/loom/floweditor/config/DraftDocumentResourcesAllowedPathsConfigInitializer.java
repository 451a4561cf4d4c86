/*
 * When the flow editor runs with document resources in drafts mode, installs the injected IConfig
 * as the application config in ConfigUtils once the bean is built.
 */
package com.vallalor.loom.floweditor.config;

import com.vallalor.loom.common.ConfigUtils;
import com.vallalor.loom.common.IConfig;
import com.vallalor.loom.common.spring.config.ConditionalOnApplicationProperty;

import jakarta.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;

@Configuration
@Conditional(FlowEditorMode.class)
@ConditionalOnApplicationProperty(value = "maestro.document_resources.mode", expected = "drafts")
public class DraftDocumentResourcesAllowedPathsConfigInitializer {
  /**
   * Carries the same conditions as DraftDocumentResourcesConfig, which defines the draft-aware
   * IConfig bean, so both are active together.
   */
  @Autowired private IConfig allowedPathsConfig;

  /**
   * Runs once after field injection, so ConfigUtils receives a non-null injected config.
   */
  @PostConstruct
  public void initConfigUtils() {
    ConfigUtils.setAppConfig(allowedPathsConfig);
  }
}
