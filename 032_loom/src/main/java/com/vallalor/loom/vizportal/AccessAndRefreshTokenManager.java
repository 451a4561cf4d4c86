package com.vallalor.loom.vizportal;

import com.vallalor.maestro.vizportal.VizportalAuthInfo;
import com.vallalor.maestro.vizportal.exceptions.VizportalIssueRefreshTokenException;
import com.vallalor.maestro.vizportal.oAuthApi.entities.VizportalTokenInfo;
import com.vallalor.maestro.vizportal.oAuthApi.util.OAuthApiClient;

import jakarta.annotation.PostConstruct;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Conditional;
import org.springframework.stereotype.Component;

/**
 * Singleton for caching Access and Refresh tokens used for authenticating requests to Vizportal.
 * <p>
 * Cached tokens are reused so that new Access and Refresh tokens are only issued by Vizportal when no tokens are
 * cached for a request.
 * <p>
 * This class is conditionally loaded, if Conditional(EnableAccessAndRefreshTokenManagerCondition.class):
 * - true: AccessAndRefreshTokenManager
 * - false: NOT load AccessAndRefreshTokenManager
 * <p>
 */
@Component("AccessAndRefreshTokenManager")
@Conditional(EnableAccessAndRefreshTokenManagerCondition.class)
public class AccessAndRefreshTokenManager {

    /**
     * Cache entry. Only the two tokens are read back; host, session and xsrf values are stored
     * alongside them.
     */
    private class AccessAndRefreshToken {
        public final String serverHost;
        public final String workgroupSessionId;
        public final String xsrfToken;
        public final String accessToken;
        public final String refreshToken;

        public AccessAndRefreshToken(String serverHost, String workgroupSessionId, String xsrfToken, String accessToken,
                String refreshToken) {
            this.serverHost = serverHost;
            this.workgroupSessionId = workgroupSessionId;
            this.xsrfToken = xsrfToken;
            this.accessToken = accessToken;
            this.refreshToken = refreshToken;
        }

        public String getAccessToken() {
            return accessToken;
        }

        public String getRefreshToken() {
            return refreshToken;
        }
    }

    /**
     * Set by assignInstance after Spring builds the bean, or by getInstanceForTest. The asserts
     * only run with assertions enabled, so otherwise getInstance can return null.
     */
    private static AccessAndRefreshTokenManager INSTANCE = null;
    private static final Logger m_logger = LoggerFactory.getLogger(AccessAndRefreshTokenManager.class);

    private final OAuthApiClient oauthApiClient;

    final Map<String, AccessAndRefreshToken> authInfoMap = new HashMap<>();

    private AccessAndRefreshTokenManager(OAuthApiClient oauthApiClient) {
        this.oauthApiClient = oauthApiClient;
    }

    /**
     * Spring uses this constructor. The private one lets a caller supply its own OAuthApiClient.
     */
    @Autowired
    public AccessAndRefreshTokenManager() {
        this(new OAuthApiClient());
    }

    public static AccessAndRefreshTokenManager getInstanceForTest(OAuthApiClient oauthClient) {
        INSTANCE = new AccessAndRefreshTokenManager(oauthClient);
        return INSTANCE;
    }

    public static AccessAndRefreshTokenManager getInstance() {
        assert (INSTANCE != null);
        return INSTANCE;
    }

    @PostConstruct
    private void assignInstance() {
        // Make sure autowiring only calls this once (since assigning an instance twice _should_ mean our singleton is
        // defined twice).
        assert (INSTANCE == null);
        INSTANCE = this;
    }

    // This method is entirely unnecessary outside of a test context.
    public static void
    clear() {
        INSTANCE = null;
    }

    // workgroupSessionId is necessary here to distinguish cached tokens with the same server, site, and user.
    private String makeKey(String server, String siteLuid, String workgroupSessionId) {
        // Example: session "s1", server "h" and site "L" give the key "s1-h-L".
        return workgroupSessionId + "-" + server + "-" + siteLuid;
    }

    /**
     * Clears locally-cached Access and Refresh tokens to ensure that the next request with the same http metadata
     * will fetch fresh tokens from Vizportal.
     */
    public synchronized void revokeAccessAndRefreshTokens() {
        m_logger.info("Revoking " + authInfoMap.size() + " access and refresh tokens");

        // Drops every cached entry for all sessions. The next call for each key then reuses tokens
        // supplied in the request or issues new ones.
        authInfoMap.clear();
    }

    /**
     * @param originalAuthInfo
     *            contains authentication info (i.e. xsrf_Token and worksession_id) for a request from Dataserver to
     *            Vizportal.
     * @return a copy of the auth info with cached or newly issued access and refresh tokens, or the original auth
     *         info if issuing tokens fails.
     *
     * Access to the token cache is synchronized since requests can be multithreaded.
     */
    public VizportalAuthInfo augmentAuthInfoWithAccessAndRefreshTokens(VizportalAuthInfo originalAuthInfo) {

        String tokenKey = makeKey(originalAuthInfo.getInternalServerHost(), originalAuthInfo.getSiteLuid(),
                originalAuthInfo.getWorkgroupSessionId());

        String accessToken = null;
        String refreshToken = null;

        // The lock also covers the remote issue call, so concurrent callers wait while tokens are
        // being issued.
        synchronized (this) {
            try {
                // A cached entry wins even over tokens carried in the request. Entries are never
                // refreshed here; only revokeAccessAndRefreshTokens removes them.
                if (authInfoMap.containsKey(tokenKey)) {
                    // Get access and refresh token from local authInfoMap.
                    AccessAndRefreshToken storedToken = authInfoMap.get(tokenKey);
                    accessToken = storedToken.getAccessToken();
                    refreshToken = storedToken.getRefreshToken();
                } else {
                    // If access and refresh token is provided use that one; it is then cached in authInfoMap.
                    if (originalAuthInfo.getAccessToken() != null && originalAuthInfo.getRefreshToken() != null) {
                        m_logger.info("Using pre-acquired access and refresh token");
                        accessToken = originalAuthInfo.getAccessToken();
                        refreshToken = originalAuthInfo.getRefreshToken();
                    } else {
                        // Next, issue new tokens from Vizportal.
                        m_logger.info("Getting access and refresh token from Vizportal");

                        VizportalTokenInfo fetchedTokens = oauthApiClient.issueRefreshToken(
                                originalAuthInfo.getInternalServerHost(), originalAuthInfo.getWorkgroupSessionId(),
                                originalAuthInfo.getXsrfToken());
                        accessToken = fetchedTokens.getAccessToken();
                        refreshToken = fetchedTokens.getRefreshToken();
                    }
                    // Cached only after tokens were obtained. A failed issue call leaves no entry,
                    // so the next request tries again.
                    authInfoMap.put(tokenKey, new AccessAndRefreshToken(originalAuthInfo.getInternalServerHost(),
                            originalAuthInfo.getWorkgroupSessionId(), originalAuthInfo.getXsrfToken(), accessToken,
                            refreshToken));
                }

                // Copies every field of the original and swaps in the chosen tokens. A field added
                // to VizportalAuthInfo is dropped unless it is also copied here.
                VizportalAuthInfo augmentedInfo = new VizportalAuthInfo.Builder()
                        .setInternalServerHost(originalAuthInfo.getInternalServerHost())
                        .setExternalServerHost(originalAuthInfo.getExternalServerHost())
                        .setXsrfToken(originalAuthInfo.getXsrfToken()).setSiteName(originalAuthInfo.getSiteName())
                        .setWorkgroupSessionId(originalAuthInfo.getWorkgroupSessionId())
                        .setSiteLuid(originalAuthInfo.getSiteLuid()).setUserName(originalAuthInfo.getUserName())
                        .setUserId(originalAuthInfo.getUserId()).setRole(originalAuthInfo.getRole())
                        .setVizportalDocumentVersion(originalAuthInfo.getVizportalDocumentVersion())
                        .setIsDataRoleServerAvailable(originalAuthInfo.getIsDataRoleServerAvailable())
                        .setSiteUrlName(originalAuthInfo.getSiteUrlName()).setAccessToken(accessToken)
                        .setRefreshToken(refreshToken).build();
                return augmentedInfo;
            } catch (VizportalIssueRefreshTokenException e) {
                // Fail to get access and refresh token, use original info.
                m_logger.error(
                        "AccessAndRefreshTokenManager::Failed to issue refresh token, still use original token.");
                // Only VizportalIssueRefreshTokenException reaches this fallback; other exceptions
                // from the issue call propagate to the caller.
                return originalAuthInfo;
            }
        }
    }

}
