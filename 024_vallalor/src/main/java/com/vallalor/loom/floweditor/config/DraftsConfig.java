/*
 * Builds the drafts service when process_type is floweditor, choosing the implementation by
 * maestro.drafts.mode. "vizportal" builds a VizportalDraftsService together with the
 * DraftResourceManager it consumes. "local" builds a LocalDraftsService and no resource manager.
 * In vizportal mode the two beans depend on each other. The manager takes DraftsService as a @Lazy
 * proxy, which lets Spring construct the service with a finished manager and so break the cycle.
 */
package com.vallalor.loom.floweditor.config;

import com.vallalor.loom.common.JedisPoolWithLogging;
import com.vallalor.loom.common.security.PrepAppContext;
import com.vallalor.loom.common.spring.config.ConditionalOnApplicationProperty;
import com.vallalor.loom.floweditor.mock.LocalDraftsService;
import com.vallalor.loom.floweditor.services.connections.FlowConnectionsService;
import com.vallalor.loom.floweditor.services.drafts.DraftResourceManager;
import com.vallalor.loom.floweditor.services.drafts.DraftsService;
import com.vallalor.loom.floweditor.services.drafts.VizportalDraftsService;
import com.vallalor.loom.floweditor.services.flows.IFlowLoaderService;
import com.vallalor.loom.floworchestration.sos.FlowRegistryHelper;
import com.vallalor.loom.grpc.FlowServiceClient;
import com.vallalor.loom.grpc.IGrpcClientProvider;
import com.vallalor.loom.rest.services.IProjectService;
import com.vallalor.loom.rest.spring.AppConfig;
import com.vallalor.loom.vizportal.VizportalAdaptorFactory;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;

/** Configuration for the drafts service, by drafts mode */
@Configuration
@Conditional(FlowEditorMode.class) // checks if process_type is floweditor
public class DraftsConfig {
  /**
   * Falls back to Redis database index 1 when redis.database.flow_editor is unset. The nested
   * DraftResourceManagerConfig reads it through its enclosing instance, which is why the nested
   * classes are not static.
   */
  @Value("${redis.database.flow_editor:1}")
  private int redisDatabase;

  @Configuration
  @ConditionalOnApplicationProperty(
      value = "maestro.drafts.mode",
      expected =
          "vizportal")
  public class VizportalDraftsConfig {
    /**
     * The draftResourceManager argument is supplied by DraftResourceManagerConfig, which is active
     * under the same drafts mode.
     */
    @Bean
    public DraftsService getDraftsService(
        IFlowLoaderService flowLoaderService,
        FlowConnectionsService flowConnectionsService,
        PrepAppContext appContext,
        FlowRegistryHelper flowRegistryHelper,
        FlowServiceClient flowServiceClient,
        DraftResourceManager draftResourceManager,
        IGrpcClientProvider grpcClientProvider,
        AppConfig appConfig) {
      return new VizportalDraftsService(
          flowLoaderService,
          flowConnectionsService,
          appContext,
          flowRegistryHelper,
          flowServiceClient,
          draftResourceManager,
          grpcClientProvider,
          appConfig);
    }
  }

  /**
   * Uses the same condition as VizportalDraftsConfig, so the manager exists exactly when
   * VizportalDraftsService needs one.
   */
  @Configuration
  @ConditionalOnApplicationProperty(value = "maestro.drafts.mode", expected = "vizportal")
  public class DraftResourceManagerConfig {
    @Bean
    public DraftResourceManager getDraftResourceManager(
        FlowRegistryHelper flowRegistryHelper,
        JedisPoolWithLogging jedisPool,
        @Lazy DraftsService draftsService,
        PrepAppContext appContext,
        AppConfig appConfig) {
      // Passes the outer redisDatabase value along with the injected Jedis pool, so all manager
      // state goes to that one database index.
      return new DraftResourceManager(
          flowRegistryHelper, jedisPool, redisDatabase, draftsService, appContext, appConfig);
    }
  }

  /**
   * Local mode defines no DraftResourceManager, and LocalDraftsService needs no Redis pool,
   * registry helper or gRPC client provider.
   */
  @Configuration
  @ConditionalOnApplicationProperty(value = "maestro.drafts.mode", expected = "local")
  public class LocalDraftsConfig {
    @Bean
    public DraftsService getDraftsService(
        PrepAppContext appContext,
        IFlowLoaderService flowLoaderService,
        IProjectService projectService,
        FlowServiceClient flowServiceClient,
        VizportalAdaptorFactory vizportalAdaptorFactory) {
      return new LocalDraftsService(
          appContext, flowLoaderService, projectService, flowServiceClient, vizportalAdaptorFactory);
    }
  }
}
