/*
 * Provides the document-resource beans for the "default" value of maestro.document_resources.mode,
 * as gated by ConditionalOnApplicationProperty: a relative-path resolver factory, an encryption
 * key retriever factory, and the allowed-paths IConfig, which is delegated to the injected
 * DefaultAllowedPathsConfigFactory.
 */
package com.vallalor.loom.rest.spring;

import com.vallalor.loom.common.IConfig;
import com.vallalor.loom.common.spring.config.ConditionalOnApplicationProperty;
import com.vallalor.loom.floweditor.services.drafts.NoOpEncryptionKeyRetrieverFactory;
import com.vallalor.loom.lang.api.drafts.EncryptionKeyRetrieverFactory;
import com.vallalor.loom.lang.api.files.NoOpPathResolverFactory;
import com.vallalor.loom.lang.api.files.RelativePathResolverFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnApplicationProperty(value = "maestro.document_resources.mode", expected = "default")
public class DocumentResourcesConfig {

  @Autowired
  private DefaultAllowedPathsConfigFactory defaultAllowedPathsConfigFactory;

  @Bean
  public RelativePathResolverFactory getRelativePathResolverFactory() {
    return new NoOpPathResolverFactory();
  }

  @Bean
  public EncryptionKeyRetrieverFactory getEncryptionKeyRetrieverFactory() {
    return new NoOpEncryptionKeyRetrieverFactory();
  }

  @Bean
  public IConfig getAllowedPathsConfig() {
    // Called once when Spring creates this bean, on the field injected above, so a
    // DefaultAllowedPathsConfigFactory bean must exist whenever this configuration is active.
    return defaultAllowedPathsConfigFactory.create();
  }

}
