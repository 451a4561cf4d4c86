/*
 * Prepares, without building, a client Netty channel builder from ProxyClient.Parameters. It
 * chooses a dns target or a fresh custom-scheme target, the load-balancing policy, the merged
 * interceptor list, and optional keepalive and message-size limits. The builder then goes through
 * EncryptedChannelConfigurer with the SSL context, service name, scheme and port name, and that
 * result is returned.
 */
package com.vallalor.grpc.channels;

import com.google.common.base.Strings;
import com.vallalor.grpc.clientbuilder.ProxyClient;
import com.vallalor.grpc.clientbuilder.ProxyClientHelpers;
import com.vallalor.grpc.interceptors.authentication.AppendIdentifyingHeadersClientInterceptor;
import com.vallalor.grpc.interceptors.authentication.ValidateServerResponseHeadersClientInterceptor;

import io.grpc.ClientInterceptor;
import io.grpc.ManagedChannelBuilder;
import io.grpc.internal.GrpcUtil;
import io.grpc.netty.shaded.io.grpc.netty.NettyChannelBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ManagedChannelFactory {
    private static final Logger LOGGER = LoggerFactory.getLogger(ManagedChannelFactory.class);

    private final List<ClientInterceptor> m_clientInterceptors;
    private final ProxyClient.Parameters<?> m_parameters;

    public ManagedChannelFactory(ProxyClient.Parameters<?> parameters, List<ClientInterceptor> clientInterceptors) {
        m_parameters = parameters;
        m_clientInterceptors = clientInterceptors;
    }

    public ManagedChannelBuilder<?> createManagedChannelBuilder() {

        final String loadBalancingPolicy = getLoadBalancingPolicy();
        final List<ClientInterceptor> clientInterceptors = getClientInterceptors(m_clientInterceptors);
        final String authority = getNameResolverCompliantURI();
        NettyChannelBuilder channelBuilder = NettyChannelBuilder.forTarget(authority)
                .defaultLoadBalancingPolicy(loadBalancingPolicy)
                .intercept(clientInterceptors);

        // An explicit service name from the parameters wins, else ProxyClientHelpers derives one;
        // the custom target string always uses the derived name.
        String serviceName = m_parameters.getServiceName();
        if (Objects.isNull(serviceName)) {
            serviceName = ProxyClientHelpers.getServiceName(m_parameters);
        }
        final String portName = ProxyClientHelpers.getPortName(m_parameters);

        // Set only when the amount is not -1 and its unit is present; either missing keeps the
        // Netty default.
        if (-1 != m_parameters.getKeepAliveTime() && null != m_parameters.getKeepAliveTimeTimeUnit()) {
            channelBuilder.keepAliveTime(m_parameters.getKeepAliveTime(), m_parameters.getKeepAliveTimeTimeUnit());
            LOGGER.info("Setting Client keepAliveTime = " + m_parameters.getKeepAliveTime() + " " + m_parameters.getKeepAliveTimeTimeUnit());
        }
        if (-1 != m_parameters.getKeepAliveTimeout() && null != m_parameters.getKeepAliveTimeoutTimeUnit()) {
            channelBuilder.keepAliveTimeout(m_parameters.getKeepAliveTimeout(), m_parameters.getKeepAliveTimeoutTimeUnit());
            LOGGER.info("Setting Client keepAliveTimeout = " + m_parameters.getKeepAliveTimeout() + " " + m_parameters.getKeepAliveTimeoutTimeUnit());
        }
        // Only positive sizes are applied; 0 or negative keep the default.
        if (0 < m_parameters.getMaxInboundMessageSize()) {
            channelBuilder.maxInboundMessageSize(m_parameters.getMaxInboundMessageSize());
            LOGGER.info("Setting Client MaxInboundMessageSize = {}", m_parameters.getMaxInboundMessageSize());
        }
        try {
            // Both target forms contain ":///", so the scheme is the text before it: "dns" or, for
            // example, "custom7".
            String scheme = authority.substring(0, authority.indexOf(":///"));

            return new EncryptedChannelConfigurer(channelBuilder, serviceName, scheme)
                    .sslContext(m_parameters.getSSLContext())
                    .portName(portName)
                    .build();
        } catch (IOException e) {
            // The checked IOException from certificate or SSL setup is rethrown unchecked, so
            // callers of this method need no checked handling.
            LOGGER.error("Failed to load certificates & create SSLContext.", e);
            throw new RuntimeException(" Failed to load certificates & create SSLContext.", e);
        }
    }

    /**
     * Needs a non-empty host and a port from 1 to 65535; a port of 0 or 70000 falls back to the
     * custom scheme even when a host is given.
     */
    private String getNameResolverCompliantURI() {
        final String authority;
        // Use DNS directly when a valid host name & port are provided
        if (!Strings.isNullOrEmpty(m_parameters.getHostName()) &&
                (0 < m_parameters.getPortNumber() && 65535 >= m_parameters.getPortNumber())) {
            authority = "dns:///" + GrpcUtil.authorityFromHostAndPort(m_parameters.getHostName(), m_parameters.getPortNumber());
        } else {
            // Every call bumps one global counter, so successive targets get schemes like
            // "custom1" then "custom2" and never share one.
            final String scheme = SchemeNameGenerator.incAndGet("custom"); // custom scheme required for name resolvers
            authority = scheme + ":///" + ProxyClientHelpers.getServiceName(m_parameters);
        }
        return authority;
    }

    /**
     * A null or empty policy becomes "round_robin"; any other string is passed unchecked to the
     * builder.
     */
    private String getLoadBalancingPolicy() {
        if (null == m_parameters.getLoadBalancingPolicy() || m_parameters.getLoadBalancingPolicy().isEmpty()) {
            return "round_robin"; // default value
        }
        return m_parameters.getLoadBalancingPolicy();
    }

    /**
     * Parameter interceptors come first, then the injected ones, which are SSL-filtered. With SSL,
     * params [A] and injected [V, B], where V validates server response headers, give [A, B]. If
     * the parameters supply none, the injected list is returned alone.
     */
    private List<ClientInterceptor> getClientInterceptors(List<ClientInterceptor> preLoadedClientInterceptors) {
        if (null != m_parameters.getSSLContext() && null != preLoadedClientInterceptors) {
            preLoadedClientInterceptors = preLoadedClientInterceptors.stream()
                    .filter(it -> !(it instanceof ValidateServerResponseHeadersClientInterceptor))
                    .filter(it -> !(it instanceof AppendIdentifyingHeadersClientInterceptor))
                    .collect(Collectors.toList());
        }

        List<ClientInterceptor> clientInterceptorsList = m_parameters.getClientInterceptors();
        if (null == clientInterceptorsList) {
            return preLoadedClientInterceptors;
        }

        // A new list is built, so neither the parameter list nor the injected list is changed.
        final List<ClientInterceptor> finalClientInterceptors = new ArrayList<>(clientInterceptorsList);
        finalClientInterceptors.addAll(preLoadedClientInterceptors);
        return finalClientInterceptors;
    }

}
