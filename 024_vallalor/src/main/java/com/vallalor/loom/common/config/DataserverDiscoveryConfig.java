/*
 * Chooses how data servers are discovered. Three DataServerAdapter beans are guarded by the same
 * maestro.dataserver_discovery.mode property with the expected values "off", "clustered" and
 * "local", so the configured mode decides which implementation the context gets. Separately, a
 * FlowRegistryHelper bean depends on a string property.
 */
package com.vallalor.loom.common.config;

import com.vallalor.loom.common.spring.config.ConditionalOnApplicationProperty;
import com.vallalor.loom.dataserver.ClusteredDataServerAdapter;
import com.vallalor.loom.dataserver.DataServerAdapter;
import com.vallalor.loom.dataserver.LocalDataServerAdapter;
import com.vallalor.loom.dataserver.NoopDataServerAdapter;
import com.vallalor.loom.floworchestration.sos.FlowRegistryHelper;
import com.vallalor.loom.rest.spring.configHelpers.ConditionalOnStringApplicationProperty;
import com.vallalor.loom.vizportal.GatewayAdapter;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration("DataserverDiscoveryConfig")
public class DataserverDiscoveryConfig {

    @ConditionalOnApplicationProperty(value = "maestro.dataserver_discovery.mode", expected = "off")
    @Bean
    public DataServerAdapter getNoopDataserverAdapter() {
        return new NoopDataServerAdapter();
    }

    /**
     * Both the clustered and local adapters are built on the injected GatewayAdapter, while the
     * "off" variant needs no dependencies.
     */
    @ConditionalOnApplicationProperty(value = "maestro.dataserver_discovery.mode", expected = "clustered")
    @Bean
    public DataServerAdapter getClusteredDataserverAdapter(GatewayAdapter gatewayAdapter) {
        return new ClusteredDataServerAdapter(gatewayAdapter);
    }

    @ConditionalOnApplicationProperty(value = "maestro.dataserver_discovery.mode", expected = "local")
    @Bean
    public DataServerAdapter getLocalDataserverAdapter(GatewayAdapter gatewayAdapter) {
        return new LocalDataServerAdapter(gatewayAdapter);
    }

    /**
     * Created when maestro.register_sos_beans equals the string "false". The method is
     * package-private, and Spring still invokes it as a bean method.
     */
    @Bean
    @ConditionalOnStringApplicationProperty(property = "maestro.register_sos_beans", val = "false")
    FlowRegistryHelper flowRegistryHelper() {
        return new FlowRegistryHelper();
    }
}
