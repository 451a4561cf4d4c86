package com.vallalor.config.source.launchdarkly;

import com.launchdarkly.sdk.server.Components;
import com.launchdarkly.sdk.server.LDClient;
import com.launchdarkly.sdk.server.LDConfig;
import com.launchdarkly.sdk.server.integrations.HttpConfigurationBuilder;
import com.launchdarkly.sdk.server.integrations.PollingDataSourceBuilder;
import com.launchdarkly.sdk.server.interfaces.LDClientInterface;
import com.vallalor.config.value.converter.BooleanConverter;
import com.vallalor.core.config.IAppConfig;

import java.net.URI;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.net.ssl.SSLSocketFactory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.VisibleForTesting;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Used to construct a {@link LaunchDarklySource}.
 */
public class LaunchDarklySourceBuilder {

    public static final String APPCONFIG_LD_SDKKEY_KEY = "saas.launchdarkly.sdkkey";
    public static final String APPCONFIG_LD_STREAM_URI_KEY = "saas.launchdarkly.streamuri";
    public static final String APPCONFIG_LD_EVENTS_URI_KEY = "saas.launchdarkly.eventsuri";
    public static final String APPCONFIG_LD_POLLING_URI_KEY = "saas.launchdarkly.pollinguri";
    public static final String APPCONFIG_LD_POLLING_MODE_KEY = "saas.launchdarkly.pollingmode";
    public static final String APPCONFIG_LD_POLLING_INTERVAL_KEY = "saas.launchdarkly.polling_interval";

    private static final String LAUNCHDARKLY_DEFAULT_HOSTNAME = "*.launchdarkly.com";

    private static final Logger LOGGER = LoggerFactory.getLogger(LaunchDarklySourceBuilder.class);

    public static final String VALUE_MASK = "***-";

    /**
     * Shared by every builder in the process and keyed by SDK key. Entries are only added, except
     * by clearExistingClients, so a client lives until that call.
     */
    @VisibleForTesting
    static volatile Map<String, LDClientInterface> ldClients = new HashMap<>();
    private static final Object MUTEX = new Object();


    @Nullable private String sdkKey = null;
    @Nullable private String podName = null;
    private boolean usePollingMode = false;
    @Nullable private URI streamURI = null;
    @Nullable private URI pollingURI = null;
    @Nullable private URI eventsURI = null;
    @Nullable private String proxyHost = null;
    /**
     * -1 means no port. The proxy is applied only when proxyHost is non-null and this is above 0.
     */
    private int proxyPort = -1;
    @NotNull private ProxyProtocol proxyProtocol = ProxyProtocol.HTTP;
    @Nullable private String proxyUser = null;
    @Nullable private String proxyPassword = null;
    @Nullable private Integer pollingIntervalInSeconds = null;
    @NotNull private Map<String, Object> customParameters = new HashMap<>();

    @Nullable private LDClientInterface ldClient = null;
    @Nullable private WebProxyConfiguration webProxyConfiguration = null;

    @NotNull
    private final LDConfig.Builder ldBuilder;


    /**
     * Package-private, so instances come from this package. A fresh LDConfig.Builder per builder
     * keeps data source, events and HTTP settings from carrying over between builders.
     */
    LaunchDarklySourceBuilder() {
        this(new LDConfig.Builder());
    }

    @VisibleForTesting
    LaunchDarklySourceBuilder(@NotNull LDConfig.Builder builder) {
        this.ldBuilder = builder;
    }

    @VisibleForTesting
    static void clearExistingClients() {
        // Each close is attempted even if an earlier one throws, so one failing client does not
        // keep the rest open. The map is cleared afterwards either way.
        ldClients.forEach((key, value) -> {
            try {
                value.close();
            } catch (Exception ignored) {
            }
        });
        ldClients.clear();
    }

    /**
     * Provide the SDK Key from the LaunchDarkly settings.
     *
     * @param sdkKey SDK Key from LaunchDarkly
     * @return the current instance
     */
    public LaunchDarklySourceBuilder withSdkKey(@Nullable String sdkKey) {
        this.sdkKey = sdkKey;
        return this;
    }

    /**
     * Provide the LD client to the source. This overrides SDK Key
     *
     * @param ldClient the LaunchDarkly client to use
     * @return the current instance
     */
    public LaunchDarklySourceBuilder withLdClient(@NotNull LDClientInterface ldClient) {
        this.ldClient = ldClient;
        return this;
    }

    /**
     * Provide the SDK Key and settings from the LaunchDarkly settings.
     *
     * @param sdkKey SDK Key from LaunchDarkly
     * @param settings configuration settings
     *
     * @return the current instance
     */
    @Deprecated
    public LaunchDarklySourceBuilder withSdkKey(@Nullable String sdkKey, @Nullable Map<String, String> settings) {
        // An empty map sets only the key. Otherwise every setting below is applied, and an absent
        // entry resets its field to the default (null URI, null interval) instead of keeping an
        // earlier value.
        if (settings == null || settings.isEmpty()) {
            return withSdkKey(sdkKey);
        }

        return withSdkKey(sdkKey)
                .withPollingMode(settings.get(APPCONFIG_LD_POLLING_MODE_KEY))
                .withEventsURI(settings.get(APPCONFIG_LD_EVENTS_URI_KEY))
                .withStreamURI(settings.get(APPCONFIG_LD_STREAM_URI_KEY))
                .withPollingInterval(tryParseInt(settings.get(APPCONFIG_LD_POLLING_INTERVAL_KEY)))
                .withPollingURI(settings.get(APPCONFIG_LD_POLLING_URI_KEY));
    }

    /**
     * Read the SDK Key, the web proxy and the LaunchDarkly settings from the app config.
     *
     * @param config configuration settings
     *
     * @return the current instance
     */
    public LaunchDarklySourceBuilder withAppConfig(@Nullable IAppConfig config) {
        // Replaces any configuration passed earlier through withWebProxyConfig. Like every chained
        // setter, it is overridden by setters called after it.
        if (config == null) {
            return this;
        }
        //get sdkKey, webproxyconfig and any launchdarkly properties needed
        return withSdkKey(getOptionalString(config, APPCONFIG_LD_SDKKEY_KEY))
                .withWebProxyConfig(new WebProxyConfiguration(config))
                .withPollingMode(getOptionalString(config, APPCONFIG_LD_POLLING_MODE_KEY))
                .withEventsURI(getOptionalString(config, APPCONFIG_LD_EVENTS_URI_KEY))
                .withStreamURI(getOptionalString(config, APPCONFIG_LD_STREAM_URI_KEY))
                .withPollingURI(getOptionalString(config, APPCONFIG_LD_POLLING_URI_KEY))
                .withPollingInterval(tryParseInt(getOptionalString(config, APPCONFIG_LD_POLLING_INTERVAL_KEY)));
    }

    /**
     * Provide a URI where the SDK will connect to LaunchDarkly for streaming connection
     *
     * @param streamURI The URI to LaunchDarkly, if it's null or empty, the SDK default is used
     * @return the current instance
     */
    @NotNull
    public LaunchDarklySourceBuilder withStreamURI(@Nullable String streamURI) {
        // An empty string counts as unset. Any other malformed string makes URI.create throw
        // IllegalArgumentException.
        return isNotNullOrEmpty(streamURI) ? withStreamURI(URI.create(streamURI)) : withStreamURI((URI)null);
    }

    /**
     * Provide a URI where the SDK will connect to LaunchDarkly for streaming connection
     *
     * @param streamURI The URI to LaunchDarkly, if it's null, the SDK default is used
     * @return the current instance
     */
    @NotNull
    public LaunchDarklySourceBuilder withStreamURI(@Nullable URI streamURI) {
        this.streamURI = streamURI;
        return this;
    }

    /**
     * Provide a URI for the events connection. Sending events to a custom URI is not supported,
     * so events are discarded when it is set.
     *
     * @param eventsURI The events URI, if it's null or empty, the SDK default is used
     * @return the current instance
     */
    @NotNull
    public LaunchDarklySourceBuilder withEventsURI(@Nullable String eventsURI) {
        // Only null versus non-null matters later: build discards events for any non-null value
        // and never passes the URI to the SDK.
        return isNotNullOrEmpty(eventsURI) ? withEventsURI(URI.create(eventsURI)) : withEventsURI((URI)null);
    }

    /**
     * Provide a URI for the events connection. Sending events to a custom URI is not supported,
     * so events are discarded when it is set.
     *
     * @param eventsURI The events URI, if it's null, the SDK default is used
     * @return the current instance
     */
    @NotNull
    public LaunchDarklySourceBuilder withEventsURI(@Nullable URI eventsURI) {
        this.eventsURI = eventsURI;
        return this;
    }

    /**
     * Provide a boolean value to switch the polling or streaming mode
     *
     * @param usePollingMode a boolean or a boolean-like string to switch polling mode
     *                       false or other invalid string value means streaming mode.
     * @return the current instance
     */
    @NotNull
    public LaunchDarklySourceBuilder withPollingMode(@Nullable String usePollingMode) {
        // A value the converter rejects falls back to streaming mode rather than keeping an
        // earlier setting.
        return BooleanConverter.INSTANCE.canConvert(usePollingMode) ?
                withPollingMode(BooleanConverter.INSTANCE.convert(usePollingMode)) :
                withPollingMode(false);
    }

    /**
     * Provide a boolean value to switch the polling or streaming mode
     *
     * @param usePollingMode true for polling mode, false or null means streaming mode.
     * @return the current instance
     */
    @NotNull
    public LaunchDarklySourceBuilder withPollingMode(@Nullable Boolean usePollingMode) {
        this.usePollingMode = usePollingMode != null && usePollingMode;
        LOGGER.info("LaunchDarkly SDK is using {} mode.", this.usePollingMode ? "polling" : "streaming");
        return this;
    }

    /**
     * Provide a URI where the SDK will connect to LaunchDarkly for polling connection.
     *
     * @param pollingURI The URI to LaunchDarkly, if it's null or empty, the SDK default is used
     * @return the current instance
     */
    @NotNull
    public LaunchDarklySourceBuilder withPollingURI(@Nullable String pollingURI) {
        return isNotNullOrEmpty(pollingURI) ? withPollingURI(URI.create(pollingURI)) : withPollingURI((URI)null);
    }

    /**
     * Provide a URI where the SDK will connect to LaunchDarkly for polling connection.
     *
     * @param pollingURI The URI to LaunchDarkly, if it's null, the SDK default is used
     * @return the current instance
     */
    @NotNull
    public LaunchDarklySourceBuilder withPollingURI(@Nullable URI pollingURI) {
        this.pollingURI = pollingURI;
        return this;
    }

    /**
     * Provide the polling interval used in polling mode.
     *
     * @param pollingIntervalInSeconds If it's null, the SDK default is used
     * @return the current instance
     */
    @NotNull
    public LaunchDarklySourceBuilder withPollingInterval(@Nullable Integer pollingIntervalInSeconds) {
        this.pollingIntervalInSeconds = pollingIntervalInSeconds;
        return this;
    }

    /**
     * Provide the hostname and port where the SDK will connect the specified HTTP proxy server.
     * If the host is null or the port is less than 1, the values are ignored.
     *
     * @param proxyHost If it's null, the value is ignored
     * @param proxyPort If it's less than 1, the value is ignored
     * @return the current instance
     */
    @NotNull
    public LaunchDarklySourceBuilder withProxyHostAndPort(@Nullable String proxyHost, int proxyPort) {
        // An invalid pair leaves the previous host and port in place; it does not clear them.
        if (proxyHost != null && proxyPort > 0) {
            this.proxyHost = proxyHost;
            this.proxyPort = proxyPort;
        }
        return this;
    }

    /**
     * Provide the user name of HTTP proxy server.
     * SDK connects to the proxy server without authentication if proxy user name is null.
     *
     * @param proxyUser if it's null, SDK connects to HTTP proxy without authentication.
     * @return the current instance
     */
    @NotNull
    public LaunchDarklySourceBuilder withProxyUser(@Nullable String proxyUser) {
        this.proxyUser = proxyUser;
        return this;
    }

    /**
     * Provide the password of HTTP proxy server.
     * SDK connects to the proxy server without authentication if proxy password is null.
     *
     * @param proxyPassword if it's null, SDK connects to HTTP proxy without authentication.
     * @return the current instance
     */
    @NotNull
    public LaunchDarklySourceBuilder withProxyPassword(@Nullable String proxyPassword) {
        this.proxyPassword = proxyPassword;
        return this;
    }

    /**
     * Provide the protocol of the web proxy server.
     *
     * @param proxyProtocol specify the protocol (http or https) of the web proxy server.
     * @return the current instance
     */
    @NotNull
    public LaunchDarklySourceBuilder withProxyProtocol(@NotNull ProxyProtocol proxyProtocol) {
        this.proxyProtocol = proxyProtocol;
        return this;
    }

    /**
     * Provide the web proxy configuration.
     *
     * @param config the user can add the proxy configuration manually if needed.
     * @return the current instance
     */
    @NotNull
    public LaunchDarklySourceBuilder withWebProxyConfig(@Nullable WebProxyConfiguration config) {
        this.webProxyConfiguration = config;
        return this;
    }


    public LaunchDarklySourceBuilder withPodName(String podName) {
        this.podName = podName;
        return this;
    }

    public LaunchDarklySourceBuilder withCustomParameters(Map<String, Object> customParams) {
        // The map is copied, so later changes to the caller's map do not reach the source. Null
        // keeps the current parameters.
        if(customParams != null)
            this.customParameters = new HashMap<>(customParams);
        return this;
    }

    /**
     * Construct a {@link LaunchDarklySource} instance. This method will set up data source for LaunchDarkly according
     * to the other flags.
     *
     * @return a {@link LaunchDarklySource} object based on the configurations you provide.
     */
    public LaunchDarklySource build() {
        //if the ldClient is set, return directly.
        if (ldClient != null) {
            // A supplied client wins over everything else: the SDK key is not checked, and no data
            // source, events or proxy setting from this builder is applied.
            LOGGER.info("Using the provided LDClient instead of the SDK Key.");
            return new LaunchDarklySource(ldClient, podName, customParameters);
        }

        // Blank keys are rejected here, before any client is looked up or created.
        if (sdkKey == null || sdkKey.trim().isEmpty()) {
            throw new IllegalArgumentException("Cannot create a Launch Darkly client with a null or blank integration key.");
        }

        //set polling mode
        if (usePollingMode) {
            // In polling mode streamURI is ignored; in streaming mode pollingURI and the interval
            // are ignored.
            PollingDataSourceBuilder pollingDataSourceBuilder = Components.pollingDataSource();
            if (pollingURI != null) {
                LOGGER.info("polling datasource changes to new base URI: {}", pollingURI);
                pollingDataSourceBuilder.baseURI(pollingURI);
            } else {
                LOGGER.info("polling datasource uses default base URI.");
            }
            if (pollingIntervalInSeconds != null) {
                LOGGER.info("SDK polling interval is set to {} seconds.", pollingIntervalInSeconds);
                // The interval is passed unchecked, so zero or negative values reach the SDK as
                // they are.
                pollingDataSourceBuilder.pollInterval(Duration.ofSeconds(pollingIntervalInSeconds));
            } else {
                LOGGER.info("SDK uses default polling interval.");
            }
            ldBuilder.dataSource(pollingDataSourceBuilder);
            LOGGER.info("Initialized polling datasource.");
        } else {
            // Without a stream URI no data source is set, leaving the LDConfig default.
            if (streamURI != null) {
                ldBuilder.dataSource(Components.streamingDataSource().baseURI(streamURI));
                LOGGER.info("streaming datasource changes to new base URI: {}.", streamURI);
            } else {
                LOGGER.info("streaming datasource uses default base URI.");
            }
            LOGGER.info("Initialized streaming datasource.");
        }

        if (eventsURI != null) {
            LOGGER.info("events datasource changes to new base URI: {}.", eventsURI);
            // The events URI itself is never used; any non-null value turns events off entirely.
            ldBuilder.events(Components.noEvents());
            LOGGER.info("Sending events to custom URLs is not supported. The event will be discarded.");
        } else {
            LOGGER.info("events datasource uses default base URI.");
        }

        // Must run before ldBuilder.build(), because it writes the HTTP settings into ldBuilder.
        setupHttpsProxy();

        // If a client already exists for this key, that client is returned and the config just
        // built is not used.
        return new LaunchDarklySource(getOrCreateClient(sdkKey, ldBuilder.build()), podName, customParameters);
    }

    /**
     * Falls back to a configuration read from environment variables when none was given. It
     * returns before the explicit proxy is looked at when no proxy is configured there or the
     * target host is excluded. So a host and port set through withProxyHostAndPort take effect
     * only when the web proxy configuration also names a proxy.
     */
    private void setupHttpsProxy() {
        //get web proxy settings from environment variables.
        if (webProxyConfiguration == null) {
            webProxyConfiguration = new WebProxyConfiguration(null);
        }

        String targetHostName = getTargetHostName();
        //If the target host is in the NO_PROXY list, the web proxy is ignored for the source connection.
        if (!webProxyConfiguration.shouldUseWebProxy(targetHostName)) {
            LOGGER.info("Web proxy is ignored because target host: '{}' is in no_proxy list: '{}'", targetHostName,
                    webProxyConfiguration.getNoProxy());
            return;
        }

        //If the proxy is not explicitly set via API, get it from the web proxy configuration
        if (proxyHost == null || proxyPort <= 0) {
            // Whenever the host or port was missing, protocol, user and password are overwritten
            // from the configuration here, even if they were set through the API. If the
            // configuration has no usable host, withProxyHostAndPort ignores it and the connection
            // stays direct.
            withProxyHostAndPort(webProxyConfiguration.getProxyHost(), webProxyConfiguration.getProxyPort())
                    .withProxyProtocol(webProxyConfiguration.getProxyProtocol())
                    .withProxyUser(webProxyConfiguration.getProxyUsername())
                    .withProxyPassword(webProxyConfiguration.getProxyPassword());
        }

        if (proxyHost != null && proxyPort > 0) {
            HttpConfigurationBuilder httpConfigurationBuilder = Components.httpConfiguration();
            httpConfigurationBuilder.proxyHostAndPort(proxyHost, proxyPort);
            LOGGER.info("SDK connects to LaunchDarkly through web proxy: {}:{}.", proxyHost, proxyPort);

            if (proxyProtocol == ProxyProtocol.HTTPS) {
                httpConfigurationBuilder.socketFactory(SSLSocketFactory.getDefault());
                LOGGER.info("SDK connects to web proxy using https protocol.");
            }

            // Authentication is sent only when both user and password are present; either one
            // alone is dropped.
            if (proxyUser != null && proxyPassword != null) {
                httpConfigurationBuilder.proxyAuth(Components.httpBasicAuthentication(proxyUser, proxyPassword));
                LOGGER.info("SDK connects to LaunchDarkly through web proxy with authentication {}:xxx.", proxyUser);
            }
            ldBuilder.http(httpConfigurationBuilder);
            LOGGER.info("Initialized LaunchDarkly connection through web proxy.");
        } else {
            LOGGER.info("SDK connects to LaunchDarkly directly.");
        }
    }

    @NotNull
    private String getTargetHostName() {
        // Only the URI for the active mode decides whether the proxy applies. The wildcard default
        // is matched as text against NO_PROXY patterns, so an entry like "*.launchdarkly.com"
        // matches it.
        if (usePollingMode) {
            return pollingURI == null ? LAUNCHDARKLY_DEFAULT_HOSTNAME : pollingURI.getHost();
        }

        return streamURI == null ? LAUNCHDARKLY_DEFAULT_HOSTNAME : streamURI.getHost();
    }

    /**
     * Get the existing LDClient connecting to LaunchDarkly with the same sdkKey, or create a new one.
     * @param sdkKey the LaunchDarkly sdk key.
     * @param config the configuration to create LDClient
     *
     * @return the LDClient instance which connects to LaunchDarkly with the sdkKey.
     */
    @VisibleForTesting
    LDClientInterface getOrCreateClient(String sdkKey, LDConfig config) {
        // Returns a cached client for the key. The first caller's config decides its data source,
        // events and proxy settings, and later builders with the same key get that client
        // unchanged.
        if (sdkKey == null || config == null) {
            return null;
        }

        //The same sdkKey will share the same LDClient.
        if (!ldClients.containsKey(sdkKey)) {
            synchronized (MUTEX) {
                if (!ldClients.containsKey(sdkKey)) {
                    // The map is copied, extended and then swapped in, rather than changed in
                    // place while other threads may be reading it.
                    Map<String, LDClientInterface> clientCopy = new HashMap<>(ldClients);

                    //logging sdk key in a safe way, only show first 4 chars and last 4 chars.
                    String maskedSdkKey = getMaskedSdkKey(sdkKey);

                    LOGGER.info("There is no client registered for the SDK Key '{}'. A new client will be created.",
                            maskedSdkKey);
                    clientCopy.put(sdkKey, new LDClient(sdkKey, config));
                    ldClients = clientCopy;
                }
            }
        }

        return ldClients.get(sdkKey);
    }

    /**
     * Logging the sdkKey in a safe way.
     */
    @VisibleForTesting
    @NotNull
    static String getMaskedSdkKey(@Nullable String sdkKey) {
        // Keys of eight or more characters keep only their first and last four, e.g.
        // "abcd1234wxyz" becomes "abcd***-wxyz".
        if (sdkKey == null) {
            return "";
        }
        if (sdkKey.length() < 8 || sdkKey.trim().isEmpty()) {
            return sdkKey;
        }
        return sdkKey.substring(0, 4) + VALUE_MASK + sdkKey.substring(sdkKey.length() - 4);
    }

    /**
     * Missing keys are logged and mapped to null, which each setter treats as unset.
     */
    @Nullable
    private static String getOptionalString(@NotNull IAppConfig config, @NotNull String key) {
        Optional<String> value = config.getProperty(key, String.class);
        if (value.isEmpty()) {
            LOGGER.info("Property with key '{}' was not found", key);
            return null;
        }
        return value.get();
    }

    private static boolean isNotNullOrEmpty(@Nullable String s) {
        return s != null && !s.isEmpty();
    }

    /**
     * Returns null instead of throwing, both for a missing value and for a non-numeric one such as
     * "30s", so the SDK default interval is used.
     */
    private static Integer tryParseInt(@Nullable String str) {
        if (str == null) return null;
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
