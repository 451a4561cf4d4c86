/*
 * When process_type is floweditor, registers a FlowConnectionsService according to
 * maestro.server.mode. "integrated" builds a VizportalFlowConnectionsService from the app context,
 * flow service client and connection service. "mock" builds a MockFlowConnectionsService. The
 * conditions sit on the bean methods themselves rather than on nested configuration classes.
 */
package com.vallalor.loom.floweditor.config;

import com.vallalor.loom.common.security.PrepAppContext;
import com.vallalor.loom.common.spring.config.ConditionalOnApplicationProperty;
import com.vallalor.loom.floweditor.mock.MockFlowConnectionsService;
import com.vallalor.loom.floweditor.services.connections.FlowConnectionsService;
import com.vallalor.loom.floweditor.services.connections.VizportalFlowConnectionsService;
import com.vallalor.loom.grpc.FlowServiceClient;
import com.vallalor.loom.rest.services.ConnectionService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;

@Configuration
@Conditional(FlowEditorMode.class)
public class FlowConnectionsServiceConfig {
  /**
   * Chosen when maestro.server.mode is integrated, and mutually exclusive with the mock bean
   * below.
   */
  @Bean
  @ConditionalOnApplicationProperty(
      value = "maestro.server.mode",
      expected = "integrated")
  public FlowConnectionsService getVizportalFlowConnectionsService(
      PrepAppContext appContext,
      FlowServiceClient flowServiceClient,
      ConnectionService connectionService) {
    return new VizportalFlowConnectionsService(appContext, flowServiceClient, connectionService);
  }

  /**
   * The mock bean takes no dependencies, so mock mode needs no flow service client or connection
   * service.
   */
  @Bean
  @ConditionalOnApplicationProperty(
      value = "maestro.server.mode",
      expected =
          "mock")
  public FlowConnectionsService getMockFlowConnectionsService() {
    return new MockFlowConnectionsService();
  }
}
