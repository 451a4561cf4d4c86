/*
 * Loads lookup and configuration data from repositories and sibling components, and caches each
 * result in a named JCache cache through Spring's @Cacheable, keyed by the method argument.
 * Vendor-scoped keys join a vendor id and a name with "@_@", and the loading methods split them
 * apart again. getCacheValue picks a loader by cache name and calls it through the lazily injected
 * self reference, so the call passes through the Spring proxy and its cache. A separate
 * BLACKLIST_CACHE maps token ids to expiry seconds; loadBlackListTokens fills it and
 * isTokenBlackListed reads it. The clear and raw-read methods work on the JCache CacheManager
 * directly.
 */
package com.cyralor.onerx.service.component;

import com.cyralor.onerx.auth.model.AuthorizationData;
import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.exception.model.ResourceNotFoundException;
import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.model.OneTime;
import com.cyralor.onerx.model.VendorOneTime;
import com.cyralor.onerx.model.user.Role;
import com.cyralor.onerx.model.vendor.VendorDetails;
import com.cyralor.onerx.service.chemist.entity.ChemistEntity;
import com.cyralor.onerx.service.chemist.repository.ChemistRepository;
import com.cyralor.onerx.service.entity.BlackListEntity;
import com.cyralor.onerx.service.entity.RoleEntity;
import com.cyralor.onerx.service.entity.VendorClickToCallConfigurationEntity;
import com.cyralor.onerx.service.entity.VendorPropertiesEntity;
import com.cyralor.onerx.service.entity.WebhookConfigurationEntity;
import com.cyralor.onerx.service.pojo.OneTimeList;
import com.cyralor.onerx.service.pojo.VendorClickToCallConfigurationDetails;
import com.cyralor.onerx.service.pojo.VendorClickToCallConfigurations;
import com.cyralor.onerx.service.pojo.VendorOneTimeList;
import com.cyralor.onerx.service.pojo.Webhook;
import com.cyralor.onerx.service.repository.AuthorizationRepository;
import com.cyralor.onerx.service.repository.BlackListTokenRepository;
import com.cyralor.onerx.service.repository.RoleRepository;
import com.cyralor.onerx.service.repository.VendorClickToCallConfigurationRepository;
import com.cyralor.onerx.service.repository.VendorPropertiesRepository;
import com.cyralor.onerx.service.repository.VendorRepository;
import com.cyralor.onerx.service.repository.WebhookRepository;
import com.cyralor.onerx.service.util.OneRxUtil;

import java.time.Instant;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.cache.Cache;
import javax.cache.CacheManager;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.context.annotation.Lazy;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Component;

@Component(OnerxCacheManager.BEAN_NAME)
public class OnerxCacheManager extends UserContext {

	private static final Logger log = LogManager.getLogger(OnerxCacheManager.class);

	public static final String BEAN_NAME = "1rxCacheManager";

	@Resource(name = OnetimeComponent.BEAN_NAME)
	private OnetimeComponent onetimeComponent;

	@Resource(name = "vendorOnetimeComponent")
	private VendorOnetimeComponent vendorOnetimeComponent;

	@Resource(name = "vendorComponent")
	private VendorComponent vendorComponent;

	@Resource(name = "webhookRepository")
	private WebhookRepository webhookRepository;

	@Resource(name = "authorizationRepository")
	private AuthorizationRepository authorizationRepository;

	@Resource(name = "vendorRepository")
	private VendorRepository vendorRepository;

	@Resource(name = "roleRepository")
	private RoleRepository roleRepository;

	@Resource(name = "vendorPropertiesEntity")
	private VendorPropertiesRepository vendorPropertiesRepository;

	@Autowired
	private CacheManager onerxCacheManager;

	@Resource(name = "vendorClickToCallConfigurationRepository")
	private VendorClickToCallConfigurationRepository vendorClickToCallConfigurationRepository;

	@Resource(name = "blackListTokenRepository")
	private BlackListTokenRepository blackListTokenRepository;

	@Resource(name = "chemistRepository")
	private ChemistRepository chemistRepository;

	@Lazy
	@Autowired
	private OnerxCacheManager self;

	@Cacheable(value = "AUTHORIZATION_CACHE", key = "#serviceName", cacheManager = "onerxJCacheCacheManager")
	public AuthorizationData getAuthorizationData(final String serviceName) throws SystemException {
		return authorizationRepository.getAuthorizationData(serviceName);
	}

	@Cacheable(value = "ONETIME_CACHE", key = "#oneTimeName", cacheManager = "onerxJCacheCacheManager")
	public OneTimeList getOnetimes(final String oneTimeName) {
		List<OneTime> oneTimes = onetimeComponent.getOnetimes(oneTimeName);
		return new OneTimeList(oneTimes);
	}

	/**
	 * Key format is "vendorId@_@oneTimeName", e.g. "V1@_@GENDER" gives token[0]="V1" and
	 * token[1]="GENDER"; a key without the separator has no token[1] and throws
	 * ArrayIndexOutOfBoundsException.
	 */
	@Cacheable(value = "VENDOR_ONETIME_CACHE", key = "#vendorOneTimeKey", cacheManager = "onerxJCacheCacheManager")
	public VendorOneTimeList getVendorOneTimes(final String vendorOneTimeKey) throws ResourceNotFoundException {
		String token[] = vendorOneTimeKey.split("@_@");
		List<VendorOneTime> oneTimes = vendorOnetimeComponent.getOnetimes(token[0], token[1]);

		if (CollectionUtils.isEmpty(oneTimes)) {
			// Falls back to the non-vendor onetimes for the name; this is a call on this rather
			// than on self, so it goes to the component instead of ONETIME_CACHE.
			OneTimeList oneTimesDefault = getOnetimes(token[1]);

			if (!CollectionUtils.isEmpty(oneTimesDefault.getOnetimes())) {
				// Each default entry is rewrapped under the requesting vendor id with 0 as the
				// last argument; if the defaults are also empty, the vendor result is wrapped as
				// it came back.
				oneTimes = oneTimesDefault.getOnetimes().stream()
						.map(it -> new VendorOneTime(token[0], it.getName(), it.getValue(), 0))
						.collect(Collectors.toList());
			}
		}

		return new VendorOneTimeList(oneTimes);
	}

	@Cacheable(value = "WEBHOOK_CACHE", key = "#vendorId", cacheManager = "onerxJCacheCacheManager")
	public Webhook getWebhookByVendorId(final String vendorId) throws ResourceNotFoundException {

		// An absent configuration ends in ResourceNotFoundException, and because a thrown call
		// stores nothing in the cache, every later lookup for that vendor queries the repository
		// again.
		WebhookConfigurationEntity webhookEntity = webhookRepository.findByVendorId(vendorId).orElse(null);

		if (webhookEntity == null) {
			throw new ResourceNotFoundException("Webhook details not found for vendor " + vendorId);
		}

		Webhook webhook = new Webhook();
		// authHeaders is skipped in the bulk copy because the entity's form is turned into a map
		// by OneRxUtil.stringToMap before being set.
		BeanUtils.copyProperties(webhookEntity, webhook, "authHeaders");
		webhook.setAuthHeaders(OneRxUtil.stringToMap(webhookEntity.getAuthHeaders()));

		return webhook;
	}

	@Cacheable(value = "VENDOR_ID_CACHE", key = "#vendorId", cacheManager = "onerxJCacheCacheManager")
	public VendorDetails getVendor(final String vendorId) throws ResourceNotFoundException, ForbiddenAccessException {
		return vendorComponent.getVendorDetails(vendorId);
	}

	@Cacheable(value = "VENDOR_PROPERTIES_CACHE", key = "#vendorPropertyName", cacheManager = "onerxJCacheCacheManager")
	public String getVendorProperty(final String vendorPropertyName) {

		// Same "vendorId@_@propertyName" key format as getVendorOneTimes, with the same need for
		// the separator.
		String[] token = vendorPropertyName.split("@_@");
		Optional<VendorPropertiesEntity> entity = vendorPropertiesRepository.findByVendorIdAndPropertyName(token[0],
				token[1]);
		String value = entity.map(VendorPropertiesEntity::getPropertyValue).orElse(null);

		// A missing property returns "" instead of null, and that "" is cached, so a property
		// added later stays invisible until its entry is cleared.
		if (value != null) {
			return value;
		}
		return "";
	}

	@Cacheable(value = "CHEMIST_NAME_CACHE", key = "#chemistId", cacheManager = "onerxJCacheCacheManager")
	public String getChemistName(final String chemistId) {
		// An unknown chemist id likewise caches "" until the entry is removed.
		return chemistRepository.findById(chemistId).map(ChemistEntity::getName).orElse("");
	}

	@Cacheable(value = "VENDOR_APIKEY_CACHE", key = "#apiKey", cacheManager = "onerxJCacheCacheManager")
	public VendorDetails getVendorByApiKey(final String apiKey)
			throws ResourceNotFoundException, ForbiddenAccessException {
		return vendorComponent.getVendorByApiKey(apiKey);
	}

	@Cacheable(value = "ROLE_CACHE", key = "#roleName", cacheManager = "onerxJCacheCacheManager")
	public Role getRoleByName(final String roleName) throws ResourceNotFoundException {
		// A missing role throws, so nothing is cached and the next call queries again.
		RoleEntity entity = roleRepository.findByRoleName(roleName).orElse(null);
		if (entity == null) {
			throw new ResourceNotFoundException("Role not found");
		}

		Role role = new Role();
		BeanUtils.copyProperties(entity, role);

		return role;
	}

	@Cacheable(value = "CALL_CONFIG_CACHE", key = "#vendorId", cacheManager = "onerxJCacheCacheManager")
	public VendorClickToCallConfigurations getVendorClickToCallConfigurations(final String vendorId)
			throws ResourceNotFoundException {
		// Sorting descending on "primary" puts the primary configurations first in the returned
		// list.
		List<VendorClickToCallConfigurationEntity> c2cConfigs = vendorClickToCallConfigurationRepository
				.findAllByVendorId(vendorId, Sort.by(Sort.Direction.DESC, "primary"));
		if (CollectionUtils.isEmpty(c2cConfigs)) {
			throw new ResourceNotFoundException("Call configurations not found.");
		}

		VendorClickToCallConfigurations vc = new VendorClickToCallConfigurations();
		for (VendorClickToCallConfigurationEntity entity : c2cConfigs) {
			VendorClickToCallConfigurationDetails model = new VendorClickToCallConfigurationDetails();
			BeanUtils.copyProperties(entity, model);
			// The stored caller id string is comma separated: " a, ,b " becomes ["a", "b"]; a
			// blank value leaves callerIds as the property copy left it.
			if (StringUtils.isNotBlank(entity.getCallerId())) {
				List<String> callerIds = Arrays.stream(entity.getCallerId().split(",")).map(String::trim)
						.filter(StringUtils::isNotBlank).collect(Collectors.toList());
				model.setCallerIds(callerIds);
			}
			vc.getCallConfigs().add(model);
		}
		return vc;
	}

	public void clearCacheByKey(final String cacheName, final String key) throws ResourceNotFoundException {
		try {
			// Any exception here, including the NullPointerException when getCache returns null
			// for an unknown name, is reported as a missing cache.
			onerxCacheManager.getCache(cacheName).remove(key);
			log.info("Cache cleared. Cache name {}, key {}", cacheName, key);
		} catch (Exception e) {
			log.error("Cache not found.Cache name {}", cacheName);
			throw new ResourceNotFoundException("Cache with name " + cacheName + " not found");
		}
	}

	public void clearCacheByKeys(final String cacheName, final Set<String> keys) throws ResourceNotFoundException {
		// Unlike clearCacheByKey, nothing is caught, so any failure from getCache or removeAll
		// reaches the caller unchanged.
		onerxCacheManager.getCache(cacheName).removeAll(keys);
		log.info("All Cache cleared. Cache name {}", cacheName);
	}

	public boolean isTokenBlackListed(final String jti) {
		Cache<String, Long> cache = onerxCacheManager.getCache("BLACKLIST_CACHE");
		// Without a configured blacklist cache, every token counts as not blacklisted.
		if (cache == null) {
			return Boolean.FALSE;
		}
		return cache.containsKey(jti);
	}

	public void addJtiToBlacklistCache(final String jti, final Long expiry) {
		Cache<String, Long> cache = onerxCacheManager.getCache("BLACKLIST_CACHE");
		if (cache == null) {
			return;
		}

		// putIfAbsent keeps the first expiry stored for a jti; a second add with another expiry
		// changes nothing.
		cache.putIfAbsent(jti, expiry);
	}

	public void loadBlackListTokens() {
		// Expiry times are epoch seconds; rows expiring before now are deleted and rows expiring
		// after now are loaded, so a row expiring exactly at now (e.g. both 1000) is neither
		// deleted nor loaded.
		long currentTimeInSeconds = Instant.now().getEpochSecond();
		blackListTokenRepository.deleteAllByTokenExpiryTimeSecondsLessThan(currentTimeInSeconds);

		List<BlackListEntity> entites = blackListTokenRepository
				.findAllByTokenExpiryTimeSecondsGreaterThan(currentTimeInSeconds);
		if (CollectionUtils.isEmpty(entites)) {
			return;
		}

		Cache<String, Long> cache = onerxCacheManager.getCache("BLACKLIST_CACHE");
		if (cache == null) {
			return;
		}

		for (BlackListEntity entity : entites) {
			// putIfAbsent leaves entries already added at runtime through addJtiToBlacklistCache
			// as they are.
			cache.putIfAbsent(entity.getId(), entity.getTokenExpiryTimeSeconds());
		}
	}

	public Object getCacheValue(
			final String cacheName,
			final String cacheKey,
			final Boolean cacheOnly,
			final String vendorId) throws ResourceNotFoundException {

		try {
			// cacheOnly reads the raw cache with the unresolved key and returns null on a miss
			// without loading; a null cacheOnly fails on unboxing and ends up as
			// ResourceNotFoundException in the generic catch.
			if (cacheOnly) {
				return getFromCache(cacheName, cacheKey);
			}

			// Only VENDOR_ONETIME_CACHE and VENDOR_PROPERTIES_CACHE use the resolved key: vendorId
			// "V1" with key "GENDER" gives "V1@_@GENDER", while a blank vendorId means cacheKey
			// must already carry the vendor prefix.
			String resolvedKey = resolveVendorKey(vendorId, cacheKey);

			switch (cacheName) {
				case "AUTHORIZATION_CACHE":
					return self.getAuthorizationData(cacheKey);

				case "ONETIME_CACHE":
					return self.getOnetimes(cacheKey);

				case "VENDOR_ONETIME_CACHE":
					return self.getVendorOneTimes(resolvedKey);

				case "WEBHOOK_CACHE":
					return self.getWebhookByVendorId(cacheKey);

				case "VENDOR_ID_CACHE":
					return self.getVendor(cacheKey);

				case "VENDOR_PROPERTIES_CACHE":
					return self.getVendorProperty(resolvedKey);

				case "VENDOR_APIKEY_CACHE":
					return self.getVendorByApiKey(cacheKey);

				case "ROLE_CACHE":
					return self.getRoleByName(cacheKey);

				case "CALL_CONFIG_CACHE":
					return self.getVendorClickToCallConfigurations(cacheKey);

				case "CHEMIST_NAME_CACHE":
					return self.getChemistName(cacheKey);

				default:
					throw new ResourceNotFoundException("Unsupported cache: " + cacheName);
			}

		} catch (ResourceNotFoundException e) {
			// Rethrown unchanged so the loader's own not-found message reaches the caller instead
			// of the generic cache message.
			throw e;
		} catch (Exception e) {
			// Any other failure, such as a ForbiddenAccessException from the vendor lookups or an
			// unsupported key format, is logged and wrapped as a not-found cache.
			log.error("Error fetching cache value. cacheName={}, cacheKey={}", cacheName, cacheKey, e);
			throw new ResourceNotFoundException("Cache with name " + cacheName + " not found", e);
		}
	}

	private Object getFromCache(final String cacheName, final String cacheKey) throws ResourceNotFoundException {
		// Raw Cache type, so values of any type can be returned from any named cache.
		Cache cache = onerxCacheManager.getCache(cacheName);
		if (cache == null) {
			throw new ResourceNotFoundException("Cache not found: " + cacheName);
		}
		return cache.get(cacheKey);
	}


	private String resolveVendorKey(final String vendorId, final String key) {
		return StringUtils.isBlank(vendorId) ? key : vendorId + "@_@" + key;
	}
}
