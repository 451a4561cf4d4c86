package com.vallalor.loom.common.siteSettings;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.cache.RemovalListener;
import com.vallalor.featureflag.IFeatureFlagService;
import com.vallalor.loom.common.helpers.AsyncRefreshingCache;
import com.vallalor.loom.grpc.IGrpcClientProvider;
import com.vallalor.loom.grpc.SiteSettingsServiceGrpcClient;
import com.vallalor.loom.utils.RetryPolicies;
import com.vallalor.loom.utils.SiteSettingsService;
import com.vallalor.sitesettings.v1.ExternalWriteSettings;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;

/** Base class for site settings service for all server-based environments */
public abstract class ServerSiteSettingsService implements SiteSettingsService, DisposableBean {
  /**
   * The Einstein settings cache holds at most 10 sites. Each entry expires 600 seconds (10
   * minutes) after it is loaded.
   */
  private static final long SITE_SETTINGS_CACHE_SIZE = 10;
  /**
   * External write settings are kept for up to 10000 sites and refreshed every 60 seconds.
   */
  private static final long EXTERNAL_WRITE_SITE_SETTINGS_MAX_CACHE_SIZE = 10000;
  private static final long SITE_SETTINGS_EXPIRE_SECONDS = 10 * 60;
  private static final long EXTERNAL_WRITE_SITE_SETTINGS_REFRESH_INTERVAL = 60;

  private final IFeatureFlagService featureFlagService;
  private final SiteSettingsServiceGrpcClient siteSettingsServiceGrpcClient;

  private static final Logger LOGGER = LoggerFactory.getLogger(ServerSiteSettingsService.class);

  /** A cache for site settings */
  protected LoadingCache<String, SiteSettings> siteSettingsCache;

  /** cache for external write site settings */
  protected AsyncRefreshingCache<String, ExternalWriteSettings> externalWriteSettingsCache;

  public ServerSiteSettingsService(
      @Nonnull IGrpcClientProvider grpcClientProvider, IFeatureFlagService featureFlagService) {

    this.featureFlagService = featureFlagService;

    siteSettingsServiceGrpcClient = new SiteSettingsServiceGrpcClient(grpcClientProvider);

    // A miss loads the site's settings over gRPC. Later reads within the expiry window do not call
    // the server.
    siteSettingsCache = CacheBuilder.newBuilder()
        .maximumSize(SITE_SETTINGS_CACHE_SIZE)
        .expireAfterWrite(SITE_SETTINGS_EXPIRE_SECONDS, TimeUnit.SECONDS)
        .build(new CacheLoader<String, SiteSettings>() {
          @Override
          public SiteSettings load(final String siteLuid) {
            return siteSettingsServiceGrpcClient.getSiteSettings(siteLuid);
          }
        });

    // Removals are only traced; eviction needs no other handling.
    RemovalListener<String, ExternalWriteSettings> removalListener = removal -> {
      LOGGER.trace(
          "Key " + removal.getKey() + " removed from AsyncRefreshingCache.");
    };

    // The first load for a site is retried under the robust gRPC retry policy. After that, entries
    // are refreshed on the configured interval.
    externalWriteSettingsCache = new AsyncRefreshingCache.Builder<String, ExternalWriteSettings>()
        .dataLoader(
            siteLuid -> siteSettingsServiceGrpcClient.getExternalWriteSettings(siteLuid)
        )
        .refreshInterval(
             EXTERNAL_WRITE_SITE_SETTINGS_REFRESH_INTERVAL,
            TimeUnit.SECONDS
        )
        .maxCacheSize(EXTERNAL_WRITE_SITE_SETTINGS_MAX_CACHE_SIZE)
        .removalListener(removalListener)
        .retryPolicyInitialLoad(RetryPolicies.ROBUST_GRPC_RETRY_POLICY)
        .build();
  }

  /**
   * Supplies the site used by every lookup; each subclass decides where the LUID comes from.
   */
  abstract String getSiteLuid();

  /**
   * Returns the current status of the Einstein in Flow site settings. Will return false by default.
   *
   * @return the current status of the Einstein in Flow site settings. Will return false by default
   */
  public Boolean isEinsteinInFlowEnabled() {

    // Load failures wrapped in ExecutionException become false, so the feature is off when
    // settings cannot be fetched.
    Boolean isEinsteinInFlowEnabled = false;
    try {
      // Get the Einstein in Flow site setting
      isEinsteinInFlowEnabled = siteSettingsCache.get(getSiteLuid()).isEinsteinInFlowEnabled();
      return  isEinsteinInFlowEnabled;
    } catch (ExecutionException ee) {
      LOGGER.error("Failed to get isEinsteinInFlowEnabled site setting, returning false by default");
      return false;
    }
  }

  /**
   * Returns whether external write is disabled
   *
   * @return whether external write is disabled
   */
  @Override
  public boolean isExternalWriteDisabled() {
    ExternalWriteSettings settings;
    boolean isExternalWriteDisabled;
    // Catching Throwable means errors and unchecked exceptions from the cache also reach callers,
    // wrapped in a RuntimeException.
    try {
      // Get the External Write Site Settings
      settings = externalWriteSettingsCache.get(getSiteLuid());

      isExternalWriteDisabled = settings.getIsExternalWriteDisabled();
    } catch (Throwable ex) {
      // Any failure is rethrown rather than returning a default value
      LOGGER.error("Failed to get IsExternalWriteDisabled site setting, throwing error");
      throw new RuntimeException(ex);
    }
    return isExternalWriteDisabled;
  }

  /**
   * Called by Spring when the bean is disposed, to close the external write cache.
   */
  @Override
  public void destroy() {
    externalWriteSettingsCache.close();
  }
}
