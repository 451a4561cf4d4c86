/*
 * Asks the JDK for the local host and its canonical name. A local host name that cannot be
 * resolved gives empty. An address without a reverse lookup yields its textual IP.
 */
package com.vallalor.utils.net;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Optional;

/**
 * Resolves the local node's names through the JDK resolver.
 */
public class NetworkAddressProvider implements INetworkAddressProvider {
    @Override
    public Optional<String> getLocalHostFQDN() {
        try {
            return Optional.ofNullable(InetAddress.getLocalHost().getCanonicalHostName());
        } catch (UnknownHostException e) {
            return Optional.empty();
        }
    }
}
