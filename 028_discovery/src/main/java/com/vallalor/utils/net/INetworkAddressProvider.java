package com.vallalor.utils.net;

import java.util.Optional;

/**
 * Network names of the local node.
 */
public interface INetworkAddressProvider {
    /** @return the fully qualified domain name of this node, or empty if it cannot be determined */
    Optional<String> getLocalHostFQDN();
}
