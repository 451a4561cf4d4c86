/*
 * Decides whether a request may use a permission, either for a user presenting a bearer JWT or for
 * a client presenting an API key. Both checks end the same way. The caller's permission key is
 * mapped through the static permissions map to a permission name and joined with "-" and a role
 * id. The result is then looked up in the authorization data the cache manager returns for the
 * configured service name. On application ready, the component can also warm that data and load
 * blacklisted tokens, so the first requests find them in place.
 */
package com.cyralor.onerx.auth.component;

import com.cyralor.onerx.auth.model.AuthenticatedUser;
import com.cyralor.onerx.auth.model.AuthorizationData;
import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.exception.model.InvalidApiKeyException;
import com.cyralor.onerx.common.exception.model.ResourceNotFoundException;
import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.model.vendor.VendorDetails;
import com.cyralor.onerx.service.component.OnerxCacheManager;
import com.cyralor.onerx.service.pojo.JwtAuthToken;
import com.cyralor.onerx.service.repository.AuthenticationRepository;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import lombok.NonNull;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.Configuration;
import org.springframework.stereotype.Component;

/**
 * Component class for performing authorization check.
 */
@Component(AuthorizationComponent.BEAN_NAME)
@Configuration
@ConfigurationProperties("onerx.service.auth")
public class AuthorizationComponent implements ApplicationListener<ApplicationReadyEvent> {
    private static final Logger log = LogManager.getLogger(AuthorizationComponent.class);

    public static final String BEAN_NAME = "authorizationComponent";
    
    /**
     * Permissions map.
     * Key is the permission key got through annotation and value is the permission.
     */
    private final static Map<String, String> permissions = new HashMap<String, String>();

    /**
     * Defaults to "OnerxService" when the property is absent; the same name is used both for the
     * startup load and for every check.
     */
    @Value("${authorization.service.name:OnerxService}")
    private String serviceName;

    @Value("${authorization.cache.enabled.startup:true}")
    private boolean isCacheEnabledOnApplicationLoad;

    @Resource(name = "1rxCacheManager")
    private OnerxCacheManager onerxCacheManager;

    @Resource(name = "authenticationRepository")
    private AuthenticationRepository authenticationRepository;

    public Map<String, String> getPermissions() {
        return permissions;
    }

    @Override
    public void onApplicationEvent(final ApplicationReadyEvent event) {
        // Defaults to true; when false, the data is first fetched by whichever check runs first.
        if (isCacheEnabledOnApplicationLoad) {
            log.debug("Inside postConstruct of AuthorizationComponent. ");
            try {
                // The returned data is discarded; only the call's effect on the cache manager
                // matters here.
                onerxCacheManager.getAuthorizationData(serviceName);
                onerxCacheManager.loadBlackListTokens();
            } catch (SystemException e) {
                // A failure is logged as fatal but does not stop startup; later checks call the
                // cache manager again.
                log.fatal("Error while getting authorization details.", e);
            }
        } else {
            log.debug("Authorization cache load disabled at startup time.");
        }
    }

    /**
     * Takes the service name, startup flag and cache manager directly instead of by injection; the
     * authentication repository is not set on this path.
     */
    public AuthorizationComponent (final String serviceName, final boolean isCacheEnabledOnApplicationLoad, final OnerxCacheManager onerxCacheManager) {
        this.serviceName = serviceName;
        this.isCacheEnabledOnApplicationLoad = isCacheEnabledOnApplicationLoad;
        this.onerxCacheManager = onerxCacheManager;
    }

    /**
     * Method to check if the request is authorized or not.
     * 
     * @param bearerAuthorizationHeader The bearer authorization header.
     * @param key The permission key. 
     * @return True if authorized else false.
     * @throws SystemException To handle any exceptional scenarios.
     */
    public boolean isAuthorized(@NonNull final String bearerAuthorizationHeader, @NonNull final String key) throws SystemException, ForbiddenAccessException {
        //Check whether bearer is present or not
        if (bearerAuthorizationHeader.indexOf("Bearer ") == -1) {
            // A header without the "Bearer " text is a plain denial, not an exception.
            log.warn("Invalid Authorization token. Token without bearer string sent.");
            return false;
        }

        // Drops the first seven characters, the length of "Bearer "; for "Bearer abc.def" the
        // token is "abc.def".
        final String authToken = bearerAuthorizationHeader.substring("Bearer ".length());

        // The authentication repository validates and decodes the token; its user data supplies
        // the role id checked below.
        final JwtAuthToken jwtAuthToken = authenticationRepository.validateIdToken(authToken);

        final AuthenticatedUser authenticatedUser = jwtAuthToken.getTokenData();
        final String role = authenticatedUser.getRoleId();
        // A blank or missing role denies access before the cache is consulted.
        if (StringUtils.isBlank(role)) {
            log.warn("Check authorization : No role details found for the user.");
            return false;
        }

        log.trace("Getting permission role mapping list. (service={})", serviceName);
        AuthorizationData authorizationData = onerxCacheManager.getAuthorizationData(serviceName);
        // If permissions maps "READ_ORDER" to "P7" and the role is "3", the key is "P7-3"; an
        // unmapped key yields "null-3", because get returns null.
        final String permissionCacheKey = getPermissions().get(key) + "-" + role;
        // Access is granted only when the service's authorization data contains that exact
        // permission-role string.
        return authorizationData.getData().contains(permissionCacheKey);   
    }   

    public boolean isClientAuthorized(@NonNull final String apiKey, @NonNull final String key, final String ipAddress) throws SystemException, InvalidApiKeyException, ResourceNotFoundException, ForbiddenAccessException {
        VendorDetails vd;
        try {
            // An unknown or inactive key is reported as an invalid key; a failure of the store or
            // the cache is passed on as a system failure.
            vd = onerxCacheManager.getVendorByApiKey(apiKey);
        } catch (ResourceNotFoundException | ForbiddenAccessException e) {
            log.info("No client registerd againt apikey.");
            throw new InvalidApiKeyException("Invalid Api Key.");
        } catch (RuntimeException e) {
            throw new SystemException("Vendor lookup failed.", e);
        }

        // An empty or null whitelist allows any address; otherwise the caller's address must
        // appear in the vendor's list, or the request is forbidden.
        if(CollectionUtils.isNotEmpty(vd.getWhitelistIpAddresses()) && !vd.getWhitelistIpAddresses().contains(ipAddress)) {
            log.error("Request received from unlisted ip address {}", ipAddress);
            throw new ForbiddenAccessException("Request received from unlisted ip address " + ipAddress);
        }
        
        // The vendor stores a role name, so it is turned into the role id through the cache
        // manager; the permission key needs the id as a string.
        final String roleId = onerxCacheManager.getRoleByName(vd.getRoleName()).getId().toString();
        log.trace("Getting permission role mapping list. (service={})", serviceName);
        AuthorizationData authorizationData = onerxCacheManager.getAuthorizationData(serviceName);
        // Builds the same "permission-role" form as isAuthorized, here with the vendor's role id,
        // e.g. "P7-3".
        final String permissionCacheKey = getPermissions().get(key) + "-" + roleId;
        return authorizationData.getData().contains(permissionCacheKey);
    }

    public AuthorizationComponent() {
    }
}
