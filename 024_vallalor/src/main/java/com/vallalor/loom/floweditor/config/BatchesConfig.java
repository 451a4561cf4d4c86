/*
 * Registers a BatchesService bean only when process_type is floweditor, compared
 * case-insensitively. The maestro.batches.mode property decides which implementation is built.
 * "vizportal" builds a VizportalBatchesService from the injected adaptor factory, flow service
 * client, app context and feature flags, and "local" builds a MockBatchesService.
 */
package com.vallalor.loom.floweditor.config;

import com.vallalor.featureflag.FeatureFlagService;
import com.vallalor.loom.common.security.PrepAppContext;
import com.vallalor.loom.common.spring.config.ConditionalOnApplicationProperty;
import com.vallalor.loom.floweditor.mock.MockBatchesService;
import com.vallalor.loom.floweditor.services.batches.BatchesService;
import com.vallalor.loom.floweditor.services.batches.VizportalBatchesService;
import com.vallalor.loom.grpc.FlowServiceClient;
import com.vallalor.loom.vizportal.VizportalAdaptorFactory;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;

@Configuration
@Conditional(FlowEditorMode.class)
public class BatchesConfig {
  /**
   * Guarded by the same property as LocalBatchesConfig but with a different expected value, so the
   * two act as alternatives.
   */
  @Configuration
  @ConditionalOnApplicationProperty(value = "maestro.batches.mode", expected = "vizportal")
  public class VizportalBatchesConfig {
    @Bean
    public BatchesService getBatchesService(
        VizportalAdaptorFactory vizportalAdaptorFactory,
        FlowServiceClient flowServiceClient,
        PrepAppContext appContext,
        FeatureFlagService featureFlagService) {
      return new VizportalBatchesService(
          vizportalAdaptorFactory, flowServiceClient, appContext, featureFlagService);
    }
  }

  @Configuration
  @ConditionalOnApplicationProperty(value = "maestro.batches.mode", expected = "local")
  public class LocalBatchesConfig {
    /**
     * Takes no dependencies, so local mode needs none of the Vizportal or gRPC beans.
     */
    @Bean
    public BatchesService getBatchesService() {
      return new MockBatchesService();
    }
  }
}
