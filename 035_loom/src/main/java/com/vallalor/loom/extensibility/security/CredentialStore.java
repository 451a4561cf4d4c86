/*
 * Pairs two configuration stores, one for regular data and one for secure data, fixed at
 * construction and exposed through getters so callers pick the store by sensitivity.
 */
package com.vallalor.loom.extensibility.security;

import javax.annotation.Nonnull;

public class CredentialStore{
    private final ConfigurationStore regularStore;
    private final ConfigurationStore secureStore;

    public CredentialStore(
        @Nonnull ConfigurationStore regularStore,
        @Nonnull ConfigurationStore secureStore) {

        this.regularStore = regularStore;
        this.secureStore = secureStore;
    }

    public ConfigurationStore getRegularStore() {
        return regularStore;
    }

    public ConfigurationStore getSecureStore() {
        return secureStore;
    }
}
