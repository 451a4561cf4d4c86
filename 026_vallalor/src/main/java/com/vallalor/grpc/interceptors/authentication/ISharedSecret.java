package com.vallalor.grpc.interceptors.authentication;

/**
 * One secret with its rotation slots. An implementation may read each slot again on every call
 * instead of holding fixed values.
 */
public interface ISharedSecret {

    /**
     * @return primary shared secret key
     */
    String get();

    /**
     * @return secondary shared secret key
     * @deprecated DO NOT USE, secret rotations will be performed using (previous/pending) keys
     * this is here for legacy secret rotations
     */
    @Deprecated
    String getAlternate();

    /**
     * @return previous shared secret key
     */
    default String getPrevious() {
        // An empty default means this slot takes no part in rotation.
        return "";
    }

    /**
     * @return pending shared secret key
     */
    default String getPending() {
        return "";
    }

    /**
     * Validates whether the actual secret matches stored secret keys
     *
     * @param actual actual/submitted secret key
     * @return validation type
     * @throws RuntimeException if validation fails
     */
    ValidationType validate(String actual);

    enum ValidationType {
        /**
         * Matches with the primary shared secret key
         */
        PRIMARY,
        /**
         * Matches with the alternate shared secret key
         */
        ALTERNATE,
        /**
         * Matches with the previous shared secret key
         */
        PREVIOUS,
        /**
         * Matches with the pending shared secret key
         */
        PENDING,
        /**
         * No secret key was submitted
         */
        NOSECRET,
    }
}
