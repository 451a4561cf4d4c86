/*
 * Builds base HTTP URLs with an empty path for reaching a gateway service. findLocalGateway uses
 * localhost and the configured port, while findAnyGateway takes the host and port from service
 * discovery and retries when discovery times out. Both methods wrap URL construction failures in
 * RuntimeException.
 */
package com.vallalor.loom.vizportal;

import com.vallalor.grpc.discovery.IServiceDiscovery;
import com.vallalor.grpc.discovery.IServiceLocation;
import com.vallalor.microservices.status.service.ServiceDeadlineExceededException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.RetryPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class GatewayAdapter {
    private static final Logger logger = LoggerFactory.getLogger(GatewayAdapter.class);
    private String gatewayPort;
    private final IServiceDiscovery serviceDiscovery;
    private static final int MAX_RETRIES = 3;

    /**
     * Retries only on ServiceDeadlineExceededException, at most MAX_RETRIES times after the first
     * attempt (four attempts in all), with backoff delays starting at 100 ms and capped at 500 ms.
     */
    private static final RetryPolicy RETRY_POLICY = new RetryPolicy()
        .retryOn(ServiceDeadlineExceededException.class)
        .withBackoff(100, 500, TimeUnit.MILLISECONDS)
        .withMaxRetries(MAX_RETRIES);

    @Autowired
    public GatewayAdapter(IServiceDiscovery serviceDiscovery, @Value("${gateway.port:}") String gatewayPort) {
        this.serviceDiscovery = serviceDiscovery;
        this.gatewayPort = gatewayPort;
    }

    public URL findLocalGateway() {
        String protocol = "http";
        String host = "localhost";
        String file = "";
        try {
           int port = Integer.parseInt(gatewayPort);
           return new URL(protocol, host, port, file);
        } catch (MalformedURLException | NumberFormatException e) {
           throw new RuntimeException("Local gateway URL cannot be constructed", e);
        }
     }

    public URL findAnyGateway() {
        IServiceLocation service = Failsafe.with(RETRY_POLICY)
                .onFailedAttempt(e -> logger.warn("Service Discovery timed out trying to find gateway. Retrying."))
                .onFailure(e -> logger.warn("Service Discovery timed out trying to find gateway after {} retries.", MAX_RETRIES))
                .get(() -> this.serviceDiscovery.getSingleInstance("gateway"));

        // A null location from discovery is treated as a hard failure, not as another retry.
        if (service == null) {
            String errMsg = "No gateway returned from service discovery client.";
            logger.error(errMsg);
            throw new RuntimeException(errMsg);
        }

        try {
            String protocol = "http";
            String file = "";

            URL url = new URL(protocol, service.getHost(), service.getPort(), file);
            logger.debug("Gateway host URL found: {}", url.toString());
            return url;
        } catch (MalformedURLException | NumberFormatException e) {
            throw new RuntimeException("Any gateway URL cannot be constructed", e);
        }
    }
}
