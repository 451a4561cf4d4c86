/* Stand-in for the discovery engine's KeyCredential: a key id and its secret key. */
package com.fennerix.discovery.cred;

public class KeyCredential implements Credential {

    private final String keyId;
    private final String secretKey;

    public KeyCredential(String keyId, String secretKey) {
        this.keyId = keyId;
        this.secretKey = secretKey;
    }

    public String getKeyId() {
        return keyId;
    }

    public String getSecretKey() {
        return secretKey;
    }
}
