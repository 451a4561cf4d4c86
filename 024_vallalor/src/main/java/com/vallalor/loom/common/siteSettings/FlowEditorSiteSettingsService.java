/*
 * Supplies the site LUID for the flow editor's settings lookups by reading it from the
 * authenticated actor held in the injected PrepAppContext. The inherited ServerSiteSettingsService
 * caches use this value as their key. External write is reported as enabled without consulting the
 * base class's external-write cache.
 */
package com.vallalor.loom.common.siteSettings;

import com.vallalor.featureflag.IFeatureFlagService;
import com.vallalor.loom.common.security.PrepAppContext;
import com.vallalor.loom.grpc.IGrpcClientProvider;
import com.vallalor.loom.utils.SiteSettingsService;

import javax.annotation.Nonnull;

public class FlowEditorSiteSettingsService extends ServerSiteSettingsService implements SiteSettingsService {
  private PrepAppContext prepAppContext;

  public FlowEditorSiteSettingsService(
      @Nonnull IGrpcClientProvider grpcClientProvider, PrepAppContext prepAppContext, IFeatureFlagService featureService) {

    super(grpcClientProvider, featureService);
    this.prepAppContext = prepAppContext;
  }

  @Override
  String getSiteLuid() {
    String siteLuid = null;

    // Each link of the chain is checked in turn, so a missing authentication info, actor or actor
    // site LUID leaves the result null instead of throwing.
    if (prepAppContext.getAuthenticationInfo() != null &&
        prepAppContext.getAuthenticationInfo().getActor() != null &&
        prepAppContext.getAuthenticationInfo().getActor().getSiteLuid() != null) {
      siteLuid = prepAppContext.getAuthenticationInfo().getActor().getSiteLuid();
    }

    return siteLuid;
  }

  @Override
  public boolean isExternalWriteDisabled() {
    // Overrides the base lookup, so the flow editor reports external write as enabled for every
    // site and makes no gRPC call for it.
    return false;
  }

}
