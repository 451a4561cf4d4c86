/*
 * Picks one proxy URL from the first source that has one: the app-config HTTPS key, the app-config
 * HTTP key, then the HTTPS_PROXY and HTTP_PROXY environment variables. The key that matched also
 * fixes the proxy protocol. All state is final and set once in the constructor, which parses the
 * chosen string into a URL. The getters derive host, port, user and password from that URL. A
 * caller first asks shouldUseWebProxy for its target host, then reads the getters to configure its
 * HTTP client.
 */
package com.vallalor.config.source.launchdarkly;

import com.vallalor.core.config.IAppConfig;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.VisibleForTesting;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Web proxy settings read from the app config or from environment variables.
 */
public class WebProxyConfiguration {
    private static final Logger LOGGER = LoggerFactory.getLogger(WebProxyConfiguration.class);
    public static final String APPCONFIG_LD_HTTPS_PROXY_KEY = "saas.launchdarkly.https_proxy";
    public static final String APPCONFIG_LD_HTTP_PROXY_KEY = "saas.launchdarkly.http_proxy";
    public static final String ENVIRONMENT_HTTPS_PROXY_KEY = "HTTPS_PROXY";
    public static final String ENVIRONMENT_HTTP_PROXY_KEY = "HTTP_PROXY";
    public static final String ENVIRONMENT_NO_PROXY_KEY = "NO_PROXY";

    @Nullable private final String httpProxy;
    @Nullable private final URL httpProxyURL;
    @Nullable private final String noProxy;
    @NotNull private final ProxyProtocol proxyProtocol;

    /**
     * A null config skips both app-config branches, so only environment variables are consulted.
     */
    public WebProxyConfiguration(@Nullable IAppConfig config) {
        if (getOptionalString(config, APPCONFIG_LD_HTTPS_PROXY_KEY) != null) {
            this.httpProxy = getOptionalString(config, APPCONFIG_LD_HTTPS_PROXY_KEY);
            this.proxyProtocol = ProxyProtocol.HTTPS;
            // NO_PROXY is read only on the environment-variable branches, so a proxy set in app
            // config applies to every target host.
            this.noProxy = null;
            LOGGER.info("Get HTTPS_PROXY: '{}' from application config, proxy protocol: {}",
                    maskProxyCredentials(this.httpProxy), this.proxyProtocol);
        } else if (getOptionalString(config, APPCONFIG_LD_HTTP_PROXY_KEY) != null) {
            this.httpProxy = getOptionalString(config, APPCONFIG_LD_HTTP_PROXY_KEY);
            this.proxyProtocol = ProxyProtocol.HTTP;
            this.noProxy = null;
            LOGGER.info("Get HTTP_PROXY: '{}' from application config, proxy protocol: {}",
                    maskProxyCredentials(this.httpProxy), this.proxyProtocol);
        } else if (getEnvironmentVariableCaseInsensitive(ENVIRONMENT_HTTPS_PROXY_KEY) != null) {
            this.httpProxy = getEnvironmentVariableCaseInsensitive(ENVIRONMENT_HTTPS_PROXY_KEY);
            this.proxyProtocol = ProxyProtocol.HTTPS;
            this.noProxy = getEnvironmentVariableCaseInsensitive(ENVIRONMENT_NO_PROXY_KEY);
            LOGGER.info("Get HTTPS_PROXY: '{}' from environment variable, proxy protocol: {}",
                    maskProxyCredentials(this.httpProxy), this.proxyProtocol);
            LOGGER.info("Get NO_PROXY: '{}' from environment variable.", this.noProxy);
        } else if (getEnvironmentVariableCaseInsensitive(ENVIRONMENT_HTTP_PROXY_KEY) != null) {
            this.httpProxy = getEnvironmentVariableCaseInsensitive(ENVIRONMENT_HTTP_PROXY_KEY);
            this.noProxy = getEnvironmentVariableCaseInsensitive(ENVIRONMENT_NO_PROXY_KEY);
            this.proxyProtocol = ProxyProtocol.HTTP;
            LOGGER.info("Get HTTP_PROXY: '{}' from environment variable, proxy protocol: {}",
                    maskProxyCredentials(this.httpProxy), this.proxyProtocol);
            LOGGER.info("Get NO_PROXY: '{}' from environment variable.", this.noProxy);
        } else {
            this.httpProxy = null;
            this.proxyProtocol = ProxyProtocol.HTTP;
            this.noProxy = null;
            LOGGER.info("Neither HTTPS_PROXY nor HTTP_RPOXY can be found in app config and environment variables.");
        }
        // A malformed proxy string leaves httpProxy set but httpProxyURL null, so the host is null
        // and the port is -1.
        this.httpProxyURL = getProxyURL(this.httpProxy);
    }

    @Nullable
    private static URL getProxyURL(@Nullable String httpProxyUrl) {
        try {
            return httpProxyUrl == null ? null : new URL(httpProxyUrl);
        } catch (MalformedURLException e) {
            LOGGER.info("HTTP_PROXY {} is invalid. exception: {}", maskProxyCredentials(httpProxyUrl), e);
            return null;
        }
    }

    // hides the user info (user:password) of a proxy URL before it is logged
    @Nullable
    private static String maskProxyCredentials(@Nullable String proxyUrl) {
        return proxyUrl == null ? null : proxyUrl.replaceAll("//[^/@]*@", "//***@");
    }

    @Nullable
    private static String getOptionalString(@Nullable IAppConfig config, @NotNull String key) {
        if (config == null) {
            return null;
        }
        Optional<String> value = config.getProperty(key, String.class);
        return value.orElse(null);
    }

    @Nullable
    private String getEnvironmentVariable(@NotNull String key) {
        return System.getenv(key);
    }

    @VisibleForTesting
    @Nullable
    protected String getEnvironmentVariableCaseInsensitive(@NotNull String key) {
        // Tries the exact upper-case name first, then the all-lower-case form, e.g. HTTPS_PROXY,
        // then https_proxy.
        return getEnvironmentVariable(key) != null ? getEnvironmentVariable(key): getEnvironmentVariable(key.toLowerCase());
    }

    @Nullable
    public String getProxyHost() {
        return this.httpProxyURL == null ? null : this.httpProxyURL.getHost();
    }

    @Nullable
    public int getProxyPort() {
        return this.httpProxyURL != null ?
                this.httpProxyURL.getPort() > 0 ? this.httpProxyURL.getPort() : httpProxyURL.getDefaultPort() : -1;
    }

    @Nullable
    public String getProxyUsername() {
        if (this.httpProxyURL != null) {
            try {
                // The limit of 2 keeps any further colons in the password, e.g. "bob:a:b" gives
                // user "bob". When the URL has no user info, the exception thrown here is caught
                // and null is returned.
                return httpProxyURL.getUserInfo().split(":", 2)[0];
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    @Nullable
    public String getProxyPassword() {
        if (this.httpProxyURL != null) {
            try {
                // "bob:a:b" gives password "a:b"; user info without a colon has no second element,
                // so the exception is caught and null is returned.
                return httpProxyURL.getUserInfo().split(":", 2)[1];
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    @Nullable
    public String getNoProxy() {
        return this.noProxy;
    }

    public Boolean shouldUseWebProxy(@NotNull String targetHostName) {
        // With no proxy string at all, the proxy is never used, whatever NO_PROXY holds.
        if (this.httpProxy == null) {
            return false;
        }
        if (this.noProxy != null) {
            // Entries may be separated by commas or pipes, e.g. "localhost,*.launchdarkly.com"
            // gives two entries.
            String[] noProxyHosts = this.noProxy.replace(",", "|").split("\\|");
            for (String host : noProxyHosts) {
                // Each "*" becomes ".*", so "*.launchdarkly.com" matches the host
                // "app.LaunchDarkly.com", since case is ignored. matches() requires the whole host
                // name to match, not just a part of it.
                Pattern pattern = Pattern.compile(host.replaceAll("\\*", ".*"), Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(targetHostName);
                // The first matching entry bypasses the proxy. If no entry matches, or NO_PROXY is
                // unset, the proxy is used.
                if (matcher.matches()) {
                    return false;
                }
            }
        }
        return true;
    }

    @NotNull
    public ProxyProtocol getProxyProtocol() {
        return this.proxyProtocol;
    }
}
