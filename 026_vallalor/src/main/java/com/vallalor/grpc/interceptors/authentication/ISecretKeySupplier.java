package com.vallalor.grpc.interceptors.authentication;

/**
 * Contains the secret keys
 */
public interface ISecretKeySupplier {
    /**
     * @return request secret key. (primary secret value)
     */
    public String getRequestSecretKey();

    /**
     * @return response secret key. (primary secret value)
     */
    public String getResponseSecretKey();

    /**
     * This exists to support legacy secret rotations
     *
     * @return request secret alternate key.  (alternate secret value)
     * @deprecated not used, secret rotations will be performed using (previous/pending) keys
     */
    @Deprecated
    public default String getRequestSecretAlternateKey() {
        // SecurityHelper still reads the alternate keys into its SharedSecret, but its validate
        // never checks them.
        return "";
    }

    /**
     * This exists to support legacy secret rotations
     *
     * @return response secret alternate key.  (alternate secret value)
     * @deprecated not used, secret rotations will be performed using (previous/pending) keys
     */
    @Deprecated
    public default String getResponseSecretAlternateKey() {
        return "";
    }

    /**
     * Secret rotation support
     *
     * @return previous request secret key. ('previous' secret value)
     */
    public default String getPreviousRequestSecretKey() {
        // An empty string stands for an unset rotation slot. Pending and previous only match a
        // non-empty submitted secret, and empty response values are not sent as a header.
        return "";
    }

    /**
     * Secret rotation support
     *
     * @return previous response secret key. ('previous' secret value)
     */
    public default String getPreviousResponseSecretKey() {
        return "";
    }

    /**
     * Secret rotation support
     *
     * @return pending request secret key. ('pending' secret value)
     */
    public default String getPendingRequestSecretKey() {
        return "";
    }

    /**
     * Secret rotation support
     *
     * @return pending response secret key. ('pending' secret value)
     */
    public default String getPendingResponseSecretKey() {
        return "";
    }
}
