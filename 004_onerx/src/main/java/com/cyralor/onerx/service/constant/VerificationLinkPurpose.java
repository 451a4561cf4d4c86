package com.cyralor.onerx.service.constant;

/** What a verification link is for. */
public enum VerificationLinkPurpose {

    /** Lets the person reset their password. */
    PASSWORD_RESET,

    /** Activates a new user. */
    NEW_USER_ACTIVATION
}
