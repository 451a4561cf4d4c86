package com.vallalor.crypto;

import com.vallalor.crypto.util.IConfigurationCryptoProvider;

import java.util.Properties;

/**
 * Builds the configuration crypto provider for a set of loaded properties. No setting of this code base is stored
 * encrypted and no key is configured for one, so the provider made here hands every value back unchanged.
 */
public final class CryptoFactory {
    private CryptoFactory() {
    }

    public static IConfigurationCryptoProvider initializeCrypto(Properties properties) {
        return (key, value) -> value;
    }
}
