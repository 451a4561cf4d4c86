/*
 * Under the onprem profile only, customizes embedded Tomcat to add a plain HTTP connector bound to
 * the loopback address, alongside the main connector.
 */
package dalmelia.cexport.global.config;

import org.apache.catalina.connector.Connector;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.web.embedded.tomcat.TomcatServletWebServerFactory;
import org.springframework.boot.web.server.WebServerFactoryCustomizer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

@Configuration
@Profile("onprem")
public class LocalHttpConnectorConfig {

    /** 포트가 양수면 127.0.0.1 에만 묶인 추가 HTTP 커넥터를 연다. */
    @Bean
    public WebServerFactoryCustomizer<TomcatServletWebServerFactory> localHttpConnectorCustomizer(
            @Value("${app.local-http-port:0}") int localHttpPort) {
        return factory -> {
            // The port defaults to 0, so when app.local-http-port is unset, zero or negative, no
            // extra connector is added.
            if (localHttpPort <= 0) {
                return;
            }
            Connector connector = new Connector("org.apache.coyote.http11.Http11NioProtocol");
            connector.setPort(localHttpPort);
            connector.setScheme("http");
            connector.setSecure(false);
            connector.setProperty("address", "127.0.0.1");
            factory.addAdditionalTomcatConnectors(connector);
        };
    }
}
