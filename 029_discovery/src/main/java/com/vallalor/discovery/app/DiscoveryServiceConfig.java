package com.vallalor.discovery.app;

import com.vallalor.discovery.config.EmbeddedServiceConfigReader;
import com.vallalor.discovery.config.IEmbeddedServiceConfigProvider;
import com.vallalor.utils.net.INetworkAddressProvider;
import com.vallalor.utils.net.NetworkAddressProvider;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class DiscoveryServiceConfig {
    @Bean
    public IEmbeddedServiceConfigProvider embeddedServiceConfigProvider() {
        // The path is resolved on the classpath. A missing or unreadable file makes the reader
        // throw, so context startup fails.
        return new EmbeddedServiceConfigReader( "/embedded-services.json" );
    }

    @Bean
    public INetworkAddressProvider networkAddressProvider() {
        return new NetworkAddressProvider();
    }
}
