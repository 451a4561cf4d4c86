/*
 * In drafts mode for document resources, wires three draft-aware beans, each built around
 * DraftsService: a relative path resolver factory, an allowed-paths IConfig and an encryption key
 * retriever factory. Each bean method takes DraftsService as a @Lazy parameter, so Spring passes a
 * proxy that resolves the real bean on first use. These beans can therefore be created before
 * DraftsService exists. The allowed-paths config forwards every standard setting to the default
 * config and adds input temp directory paths taken from the draft bound to the current thread's
 * edit session.
 */
package com.vallalor.loom.floweditor.config;

import com.google.common.collect.ImmutableList;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.IConfig;
import com.vallalor.loom.common.security.ThreadLocalFlowEditSessionHolder;
import com.vallalor.loom.common.spring.config.ConditionalOnApplicationProperty;
import com.vallalor.loom.floweditor.services.drafts.DraftEncryptionKeyRetrieverFactory;
import com.vallalor.loom.floweditor.services.drafts.DraftRelativePathResolverFactory;
import com.vallalor.loom.floweditor.services.drafts.DraftsService;
import com.vallalor.loom.lang.api.drafts.EncryptionKeyRetrieverFactory;
import com.vallalor.loom.lang.api.files.RelativePathResolverFactory;
import com.vallalor.loom.rest.spring.DefaultAllowedPathsConfigFactory;

import java.nio.file.Path;
import java.util.List;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;

/** Configuration for the drafts mode for document resources */
@Configuration
@Conditional(FlowEditorMode.class)
@ConditionalOnApplicationProperty(value = "maestro.document_resources.mode", expected = "drafts")
public class DraftDocumentResourcesConfig {
  /**
   * Builds the default allowed-paths config that the draft config wraps.
   */
  @Autowired
  private DefaultAllowedPathsConfigFactory
      defaultAllowedPathsConfigFactory;

  @Bean
  public RelativePathResolverFactory getDraftRelativePathResolverFactory(
      @Lazy @Nonnull DraftsService draftsService) {
    return new DraftRelativePathResolverFactory(draftsService);
  }

  /**
   * create() is called once, when this bean is built, so the wrapped default config stays the same
   * for the bean's lifetime.
   */
  @Bean
  public IConfig getDraftAllowedPathsConfig(@Lazy @Nonnull DraftsService draftsService) {
    // wraps the default allowed paths config, adding the draft's embedded files location
    return new DraftAllowedPathsConfig(
        draftsService,
        defaultAllowedPathsConfigFactory.create());
  }

  /**
   * The factory keeps the lazy DraftsService proxy, so DraftsService is resolved only when a key
   * retriever is actually used.
   */
  @Bean
  public EncryptionKeyRetrieverFactory getDraftEncryptionKeyRetrieverFactory(
      @Lazy @Nonnull final DraftsService draftsService) {
    return new DraftEncryptionKeyRetrieverFactory(draftsService);
  }

  /** Custom implementation of allow paths config for drafts. */
  private static class DraftAllowedPathsConfig implements IConfig {
    /**
     * Used only to look up the embedded files location of the current draft.
     */
    @Nonnull private final DraftsService draftsService;
    @Nonnull private final IConfig
        defaultAllowedPathsConfig;

    DraftAllowedPathsConfig(
        @Lazy @Nonnull DraftsService draftsService,
        @Lazy @Nonnull IConfig defaultAllowedPathsConfig) {
      this.draftsService = draftsService;
      this.defaultAllowedPathsConfig = defaultAllowedPathsConfig;
    }

    /**
     * This and the next five overrides delegate unchanged, so only getInputTempDirPaths differs
     * from the default config.
     */
    @Override
    public List<String> getInputNodeAllowedPaths() {
      return defaultAllowedPathsConfig.getInputNodeAllowedPaths();
    }

    @Override
    public List<String> getOutputNodeAllowedPaths() {
      return defaultAllowedPathsConfig.getOutputNodeAllowedPaths();
    }

    @Override
    public List<String> getTableauServerDenyList() {
      return defaultAllowedPathsConfig.getTableauServerDenyList();
    }

    @Override
    public List<String> getUNCMountpointsList() {
      return defaultAllowedPathsConfig.getUNCMountpointsList();
    }

    @Override
    public boolean getOutputNodeAllowLocalPath() {
      return defaultAllowedPathsConfig.getOutputNodeAllowLocalPath();
    }

    @Override
    public boolean getInputNodeAllowLocalPath() {
      return defaultAllowedPathsConfig.getInputNodeAllowLocalPath();
    }

    /**
     * Evaluated on every call, so the result follows whichever session is bound to the calling
     * thread. For example, a session with a draft whose embedded files sit at some path p yields a
     * one-element list holding p.toString().
     */
    public List<String> getInputTempDirPaths() {
      String location = getDraftsEmbeddedFilesLocation();

      if (location != null) {
        // Allow local file inputs from the current draft's embedded files location.
        return ImmutableList.of(location);
      }

      // Reached when there is no session, no draft id or no location, which gives no extra temp
      // paths.
      return ImmutableList.of();
    }

    /**
     * Returns null in three cases: no session on this thread, a session without a draft id, or
     * DraftsService returning no location for that draft.
     */
    private String getDraftsEmbeddedFilesLocation() {
      FlowEditSession session = ThreadLocalFlowEditSessionHolder.getSession();
      if (session != null && session.getDraftId() != null) {
        Path location = draftsService.getEmbeddedFilesLocation(session.getDraftId());

        if (location != null) {
          return location.toString();
        }
      }

      return null;
    }
  }
}
