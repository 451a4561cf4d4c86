/*
 * Binds a connection ID string to an attribute map. Both are stored as given, and the getter
 * returns the same map instance, so holders share later edits.
 */
package com.vallalor.minerva.utils;

import java.util.Map;

public class Keychain {

    private String connectionID;
    private Map<String, String> keychainAttributes;

    public Keychain(String connectionID, Map<String, String> keychainAttributes) {
        this.connectionID = connectionID;
        this.keychainAttributes = keychainAttributes;
    }

    public String getConnectionID() {
        return connectionID;
    }

    public Map<String, String> getKeychainAttributes() {
        return keychainAttributes;
    }

}
