package com.vallalor.grpc.discovery;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Resolves host names through the JDK resolver.
 */
public class DNSHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger(DNSHelper.class);

    /**
     * @return every address the host resolves to, as text; empty if it resolves to none
     */
    public List<String> getHostAddresses(String host) {
        try {
            return Arrays.stream(InetAddress.getAllByName(host)).map(InetAddress::getHostAddress).collect(Collectors.toList());
        } catch (UnknownHostException e) {
            LOGGER.debug("Host {} does not resolve", host);
            return Collections.emptyList();
        }
    }
}
