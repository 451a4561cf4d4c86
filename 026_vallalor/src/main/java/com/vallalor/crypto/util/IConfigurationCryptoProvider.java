package com.vallalor.crypto.util;

/**
 * Decrypts configuration values that are stored encrypted; values that are not are returned as they are.
 */
public interface IConfigurationCryptoProvider {
    Object decryptValueIfNecessary(String key, Object value);
}
