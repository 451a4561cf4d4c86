/*
 * Creates in-heap Ehcache caches keyed by String, each with an entry cap and a time-to-live taken
 * from properties. It exposes them as a JSR-107 CacheManager bean named onerxCacheManager and as a
 * Spring JCacheCacheManager wrapper. The native manager is built, initialised and filled first.
 * Its runtime configuration is then passed to the Ehcache JSR-107 provider, which returns a JCache
 * manager holding those caches.
 */
package com.cyralor.onerx.service.config;

import com.cyralor.onerx.auth.model.AuthorizationData;
import com.cyralor.onerx.model.user.Role;
import com.cyralor.onerx.model.vendor.VendorDetails;
import com.cyralor.onerx.service.pojo.OneTimeList;
import com.cyralor.onerx.service.pojo.VendorClickToCallConfigurations;
import com.cyralor.onerx.service.pojo.VendorOneTimeList;
import com.cyralor.onerx.service.pojo.Webhook;

import java.time.Duration;

import javax.cache.CacheManager;
import javax.cache.Caching;

import org.ehcache.config.builders.CacheConfigurationBuilder;
import org.ehcache.config.builders.CacheManagerBuilder;
import org.ehcache.config.builders.ExpiryPolicyBuilder;
import org.ehcache.config.builders.ResourcePoolsBuilder;
import org.ehcache.core.statistics.DefaultStatisticsService;
import org.ehcache.jsr107.EhcacheCachingProvider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cache.jcache.JCacheCacheManager;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class OnerxCacheConfig {

	/**
	 * Each max-key-count becomes a heap entry cap. When a cache is full, Ehcache evicts entries to
	 * make room for new ones.
	 */
	@Value("${authorization.data.cache.maxkeycount:1000}")
	private int authorizationCacheMaxKeyCount;
	/**
	 * Time-to-live runs from when an entry is written, and reading an entry does not extend it.
	 * The default of 900 s is 15 minutes.
	 */
	@Value("${authorization.data.cache.ttlseconds:900}")
	private int authorizationCacheTtlSeconds;

	@Value("${webhook.cache.maxkeycount:100}")
	private int webhookCacheMaxKeyCount;
	@Value("${webhook.cache.ttlseconds:900}")
	private int webhookCacheTtlSeconds;

	@Value("${vendor.cache.maxkeycount:100}")
	private int vendorCacheMaxKeyCount;
	@Value("${vendor.cache.ttlseconds:900}")
	private int vendorCacheTtlSeconds;

	@Value("${call.config.cache.maxkeycount:100}")
	private int callConfigCacheKeyCount;
	@Value("${call.config.cache.ttlseconds:900}")
	private int callConfigTtlSeconds;

	@Value("${role.cache.maxkeycount:100}")
	private int roleCacheMaxKeyCount;
	/**
	 * The default of 2592000 s is 30 days.
	 */
	@Value("${role.cache.ttlseconds:2592000}")
	private int roleCacheTtlSeconds;
	
	@Value("${onetime.cache.maxkeycount:100}")
	private int onetimeCacheMaxKeyCount;
	
	@Value("${vendor.onetime.cache.maxkeycount:300}")
	private int vendorOnetimeCacheMaxKeyCount;
	
	@Value("${onetime.cache.ttlseconds:86400}")
	private int onetimeCacheTtlSeconds;
	
	@Value("${vendor.onetime.cache.ttlseconds:86400}")
	private int vendorOnetimeCacheTtlSeconds;
	
	@Value("${chemist.name.cache.maxkeycount:2000}")
	private int chemistNameCacheMaxKeyCount;

	@Value("${chemist.name.cache.ttlseconds:86400}")
	private int chemistNameCacheTtlSeconds;

	@Bean(name = "onerxCacheManager")
	public CacheManager buildCacheManager() {
		// Lets hit, miss and eviction statistics be collected for every cache built by this
		// manager.
		final DefaultStatisticsService statsService = new DefaultStatisticsService();

		final org.ehcache.CacheManager cacheManager = CacheManagerBuilder.newCacheManagerBuilder().using(statsService)
				.build();

		// build() without an argument returns an uninitialised manager, and createCache throws on
		// a manager that is not yet available, so init must come first.
		cacheManager.init();
		// These cache names are what callers use to look up the caches, so renaming one means
		// changing its users as well.
		cacheManager.createCache("AUTHORIZATION_CACHE",
				CacheConfigurationBuilder
						.newCacheConfigurationBuilder(String.class, AuthorizationData.class,
								ResourcePoolsBuilder.heap(authorizationCacheMaxKeyCount))
						.withExpiry(ExpiryPolicyBuilder.timeToLiveExpiration(Duration.ofSeconds(authorizationCacheTtlSeconds)))
						.build());
		
		// VENDOR_ID_CACHE and VENDOR_APIKEY_CACHE share the vendor.cache.* settings. Each still
		// gets its own cap, which is 100 entries by default.
		cacheManager.createCache("VENDOR_ID_CACHE",
				CacheConfigurationBuilder
						.newCacheConfigurationBuilder(String.class, VendorDetails.class,
								ResourcePoolsBuilder.heap(vendorCacheMaxKeyCount))
						.withExpiry(ExpiryPolicyBuilder.timeToLiveExpiration(Duration.ofSeconds(vendorCacheTtlSeconds)))
						.build());

		cacheManager.createCache("VENDOR_APIKEY_CACHE",
				CacheConfigurationBuilder
						.newCacheConfigurationBuilder(String.class, VendorDetails.class,
								ResourcePoolsBuilder.heap(vendorCacheMaxKeyCount))
						.withExpiry(ExpiryPolicyBuilder.timeToLiveExpiration(Duration.ofSeconds(vendorCacheTtlSeconds)))
						.build());
		
		// Sized and aged by onetime.cache.* (100 entries, 86400 s).
		cacheManager.createCache("ONETIME_CACHE",
				CacheConfigurationBuilder
						.newCacheConfigurationBuilder(String.class, OneTimeList.class,
								ResourcePoolsBuilder.heap(onetimeCacheMaxKeyCount))
						.withExpiry(ExpiryPolicyBuilder.timeToLiveExpiration(Duration.ofSeconds(onetimeCacheTtlSeconds)))
						.build());
		// Uses its own vendor.onetime.cache.* settings: 300 entries and 86400 s by default.
		cacheManager.createCache("VENDOR_ONETIME_CACHE",
				CacheConfigurationBuilder
						.newCacheConfigurationBuilder(String.class, VendorOneTimeList.class,
								ResourcePoolsBuilder.heap(vendorOnetimeCacheMaxKeyCount))
						.withExpiry(ExpiryPolicyBuilder.timeToLiveExpiration(Duration.ofSeconds(vendorOnetimeCacheTtlSeconds)))
						.build());

		cacheManager.createCache("WEBHOOK_CACHE",
				CacheConfigurationBuilder
						.newCacheConfigurationBuilder(String.class, Webhook.class,
								ResourcePoolsBuilder.heap(webhookCacheMaxKeyCount))
						.withExpiry(ExpiryPolicyBuilder.timeToLiveExpiration(Duration.ofSeconds(webhookCacheTtlSeconds)))
						.build());
		// Role entries live for 30 days by default, far longer than the other caches.
		cacheManager.createCache("ROLE_CACHE",
				CacheConfigurationBuilder
						.newCacheConfigurationBuilder(String.class, Role.class,
								ResourcePoolsBuilder.heap(roleCacheMaxKeyCount))
						.withExpiry(ExpiryPolicyBuilder.timeToLiveExpiration(Duration.ofSeconds(roleCacheTtlSeconds)))
						.build());

		// Uses call.config.* settings: 100 entries and 900 s (15 minutes) by default.
		cacheManager.createCache("CALL_CONFIG_CACHE",
				CacheConfigurationBuilder
						.newCacheConfigurationBuilder(String.class, VendorClickToCallConfigurations.class,
								ResourcePoolsBuilder.heap(callConfigCacheKeyCount))
						.withExpiry(ExpiryPolicyBuilder.timeToLiveExpiration(Duration.ofSeconds(callConfigTtlSeconds)))
						.build());
		// This cache, BLACKLIST_CACHE and ONETIME_CACHE all use onetime.cache.* (100 entries each,
		// 86400 s = one day), so changing those settings changes all three.
		cacheManager.createCache("VENDOR_PROPERTIES_CACHE",
				CacheConfigurationBuilder
						.newCacheConfigurationBuilder(String.class, String.class,
								ResourcePoolsBuilder.heap(onetimeCacheMaxKeyCount))
						.withExpiry(ExpiryPolicyBuilder.timeToLiveExpiration(Duration.ofSeconds(onetimeCacheTtlSeconds)))
						.build());
		
		cacheManager.createCache("BLACKLIST_CACHE",
				CacheConfigurationBuilder
						.newCacheConfigurationBuilder(String.class, Long.class,
								ResourcePoolsBuilder.heap(onetimeCacheMaxKeyCount))
						.withExpiry(ExpiryPolicyBuilder.timeToLiveExpiration(Duration.ofSeconds(onetimeCacheTtlSeconds)))
						.build());

		// Uses its own settings: 2000 entries and 86400 s (one day) by default.
		cacheManager.createCache("CHEMIST_NAME_CACHE",
				CacheConfigurationBuilder
						.newCacheConfigurationBuilder(String.class, String.class,
								ResourcePoolsBuilder.heap(chemistNameCacheMaxKeyCount))
						.withExpiry(ExpiryPolicyBuilder.timeToLiveExpiration(Duration.ofSeconds(chemistNameCacheTtlSeconds)))
						.build());

		// The provider is looked up by its class name, so the cast matches the Ehcache JSR-107
		// provider.
		final EhcacheCachingProvider provider = (EhcacheCachingProvider) Caching
				.getCachingProvider("org.ehcache.jsr107.EhcacheCachingProvider");

		// Passing the native runtime configuration makes the returned JCache manager at the
		// provider's default URI hold the caches defined above.
		return provider.getCacheManager(provider.getDefaultURI(), cacheManager.getRuntimeConfiguration());
	}

	/**
	 * Wraps the JSR-107 manager so Spring's cache abstraction can resolve these caches by name.
	 * The qualifier selects the bean above even if other CacheManager beans exist.
	 */
	@Bean(name = "onerxJCacheCacheManager")
	public JCacheCacheManager buildJCacheCacheManager(
			@Autowired @Qualifier("onerxCacheManager") final CacheManager cacheManager) {
		return new JCacheCacheManager(cacheManager);
	}

}
