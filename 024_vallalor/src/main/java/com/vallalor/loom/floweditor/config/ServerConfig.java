/*
 * Creates the ServerContext bean for the flow editor and picks the implementation by the
 * maestro.server.mode property. The integrated context is built from three injected connection
 * settings plus GatewayAdapter and AppConfig; the mock context is anonymous and takes no settings.
 */
package com.vallalor.loom.floweditor.config;

import com.vallalor.loom.common.spring.config.ConditionalOnApplicationProperty;
import com.vallalor.loom.floweditor.security.AnonymousServerContext;
import com.vallalor.loom.floweditor.security.IntegratedServerContext;
import com.vallalor.loom.rest.spring.AppConfig;
import com.vallalor.loom.security.ServerContext;
import com.vallalor.loom.vizportal.GatewayAdapter;
import com.vallalor.maestro.vizportal.clientXmlApi.util.ClientXmlApiClient;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;

@Configuration
@Conditional(FlowEditorMode.class)
public class ServerConfig {
    private final String onlineVizportalServiceName;

    private final String serverPublicHostname;

    private final Integer serverPublicPort;

    /**
     * The Vizportal host falls back to an empty string, but the gateway host and port have no
     * default, so Spring cannot resolve those placeholders and this configuration fails to start
     * when either is missing.
     */
    public ServerConfig(@Value("${vizportal.http_api.host:}") String onlineVizportalServiceName,
                        @Value("${gateway.public.host}") String publicGatewayName,
                        @Value("${gateway.public.port}") int publicGatewayPort) throws IllegalArgumentException {
        this.onlineVizportalServiceName = onlineVizportalServiceName;
        this.serverPublicHostname = publicGatewayName;
        this.serverPublicPort = publicGatewayPort;
    }

    @Bean
    @ConditionalOnApplicationProperty(
        value = "maestro.server.mode",
        expected = "integrated"
    )
    public ServerContext getIntegratedServerContext(GatewayAdapter gatewayAdapter, AppConfig appConfig) {
        // A new ClientXmlApiClient is built on each call of this method and handed over with the
        // stored host, public hostname and port.
        return new IntegratedServerContext(
                gatewayAdapter,
                new ClientXmlApiClient(),
                onlineVizportalServiceName,
                serverPublicHostname,
                serverPublicPort,
                appConfig);
    }

    @Bean
    @ConditionalOnApplicationProperty(value = "maestro.server.mode", expected = "mock")
    public ServerContext getMockServerContext() {
        return new AnonymousServerContext();
    }
}
