package com.cyralor.onerx.service.constant;

/** Lifecycle of a verification link. */
public enum VerificationLinkStatus {

    /**
     * Only PENDING is described as still clickable. The other states are not usable.
     */
    PENDING,     // Created; may still be clicked
    CONSUMED,    // The click succeeded
    EXPIRED,     // The deadline has passed
    INVALIDATED  // No longer usable

}
