/*
 * Works out the two server addresses this service talks to. The external URL is built once in the
 * constructor from the public hostname and port and then reused. The internal URL is recomputed on
 * each call from service discovery, a configured service name or any gateway, in that order. The
 * document version is fetched lazily through the XML API client against the internal URL and
 * cached once it is non-empty.
 */
package com.vallalor.loom.floweditor.security;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.vallalor.discovery.ServiceDiscoveryClient;
import com.vallalor.loom.rest.spring.AppConfig;
import com.vallalor.loom.security.ServerContext;
import com.vallalor.loom.vizportal.GatewayAdapter;
import com.vallalor.maestro.vizportal.clientXmlApi.util.ClientXmlApiClient;
import com.vallalor.structuredlogging.EventType;
import com.vallalor.structuredlogging.StructuredLogger;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.lang3.StringUtils;

/**
 * An implementation of ServerContext that builds the external URL from the public hostname and port, and the
 * internal URL from service discovery, the online Vizportal service name or a gateway address.
 */
public class IntegratedServerContext implements ServerContext {
    private static final StructuredLogger logger = StructuredLogger.getLogger(IntegratedServerContext.class);
    private static final EventType defaultEventType = EventType.fromString("IntegratedServerContext");

    private final GatewayAdapter gatewayAdapter;
    private final AppConfig appConfig;
    private final String onlineVizportalServiceName;
    private final String publicHostname;
    private final int publicPort;
    private final String externalUrl;
    private final ClientXmlApiClient clientXmlApiClient;
    private String vizportalDocumentVersion;

    public IntegratedServerContext(final GatewayAdapter gatewayAdapter,
                                   final ClientXmlApiClient clientXmlApiClient,
                                   final String onlineVizportalServiceName,
                                   final String serverPublicHostname,
                                   final int serverPublicPort,
                                   final AppConfig appConfig) {
        this.gatewayAdapter = gatewayAdapter;
        this.onlineVizportalServiceName = onlineVizportalServiceName;
        this.publicHostname = serverPublicHostname;
        this.publicPort = serverPublicPort;
        this.appConfig = appConfig;

        // build and reuse the external URL.
        this.externalUrl = initExternalUrl();
        logger.info(defaultEventType, "External server URL: " + externalUrl);

        // Only logged: a failure to resolve the internal URL at startup is swallowed so
        // construction still succeeds, and later calls resolve it again.
        try {
            // Needs appConfig, the service name and the gateway adapter to be set already, which
            // is why it comes after those assignments.
            logger.info(defaultEventType, "Internal server URL: " + getInternalUrl());
        } catch (final Exception e) {
            logger.warn(defaultEventType, "Unable to get internal server URL. " + e.getMessage());
        }

        this.clientXmlApiClient = clientXmlApiClient;
        this.vizportalDocumentVersion = null; // default to null
    }

    private String initExternalUrl() {
        Preconditions.checkArgument(StringUtils.isNotEmpty(publicHostname),
            "Server hostname should not be null");

        // determine the url prefix based on port
        final String protocol = (publicPort == 443) ? "https://" :
            "http://";
        final String serverHost = publicHostname.toLowerCase();

        // omit the port suffix for the default ports
        final String serverPort = (publicPort == 443 ||
            publicPort == 80) ? "" : ":" + publicPort;

        return protocol.concat(serverHost).concat(serverPort);
    }

    @Override
    public String getExternalUrl() {
        return externalUrl;
    }

    /**
     * Service and port names looked up through service discovery when the app config reports that
     * environment.
     */
    protected static final String HYPERFORCE_VIZPORTAL_SERVICE_NAME = "vizportal";
    protected static final String HYPERFORCE_VIZPORTAL_PORT_NAME = "http";

    @Override
    public String getInternalUrl() {
        // Branch priority is service discovery first, then the configured service name, then a
        // gateway; no value is cached.
        if (appConfig.isHyperforceEnvironment()) {
            // Replace onlineVizportalServiceName with the internal URL from Service Discovery
            final URI vizportalUri = ServiceDiscoveryClient
                .uriForServiceWithNamedPort(HYPERFORCE_VIZPORTAL_SERVICE_NAME, HYPERFORCE_VIZPORTAL_PORT_NAME);
            // Only the host and port of the discovered URI are kept, and the scheme is always
            // http.
            return "http://" + vizportalUri.getHost() + ":" + vizportalUri.getPort();
        }

        if (!Strings.isNullOrEmpty(onlineVizportalServiceName)) {
            if (appConfig.isEncryptedChannelRequired() &&
                !appConfig.isPrepengineEncryptedChannelDisabled()) {

                return "https://" + onlineVizportalServiceName + ":80";
            }

            return "http://" + onlineVizportalServiceName;
        }

        // otherwise use the address of any available gateway
        return gatewayAdapter.findAnyGateway().toString();
    }

    @Override
    public String getVizportalDocumentVersion() throws URISyntaxException {
        // A null or empty cached value triggers a fetch, so an empty answer from the client is
        // fetched again on the next call.
        if (Strings.isNullOrEmpty(vizportalDocumentVersion)) {
            String internalUrl = getInternalUrl();
            vizportalDocumentVersion =
                clientXmlApiClient.getVizportalDocumentVersion(internalUrl);
        }
        return vizportalDocumentVersion;
    }
}
