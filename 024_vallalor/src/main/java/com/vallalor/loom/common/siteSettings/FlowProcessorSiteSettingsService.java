/*
 * Keys the inherited site settings caches by the site LUID that SessionUtils reads from the MDC
 * context of the calling thread, rather than by an authenticated actor.
 */
package com.vallalor.loom.common.siteSettings;

import com.vallalor.featureflag.IFeatureFlagService;
import com.vallalor.loom.floweditor.session.SessionUtils;
import com.vallalor.loom.grpc.IGrpcClientProvider;
import com.vallalor.loom.utils.SiteSettingsService;

import javax.annotation.Nonnull;

/** Concrete implementation for site settings service for flow processor. */
public class FlowProcessorSiteSettingsService extends ServerSiteSettingsService implements SiteSettingsService {

  public FlowProcessorSiteSettingsService(@Nonnull IGrpcClientProvider grpcClientProvider, IFeatureFlagService featureFlagService) {

    super(grpcClientProvider, featureFlagService);
  }

  @Override
  String getSiteLuid() {
    // The result depends on what the MDC of the calling thread holds when a settings method runs.
    return SessionUtils.getSiteLuidFromMdcContext();
  }
}
