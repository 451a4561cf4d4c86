package com.cyralor.onerx.service.component;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * The second login factor: codes follow RFC 6238 (its SHA-1 test key and times) and one step of
 * clock drift is accepted, no more.
 */
class AuthenticationComponentTest {

    private static final byte[] RFC_KEY = "12345678901234567890".getBytes(StandardCharsets.US_ASCII);

    @Test
    void totpMatchesTheRfcVectors() {
        assertEquals(287082, AuthenticationComponent.totp(RFC_KEY, 59 / 30));
        assertEquals(81804, AuthenticationComponent.totp(RFC_KEY, 1111111109L / 30));
        assertEquals(50471, AuthenticationComponent.totp(RFC_KEY, 1111111111L / 30));
    }

    @Test
    void codeIsAcceptedWithinOneStepOnly() {
        final int code = AuthenticationComponent.totp(RFC_KEY, 1111111109L / 30);
        assertTrue(AuthenticationComponent.totpMatches(RFC_KEY, code, 1111111109L + 30));
        assertFalse(AuthenticationComponent.totpMatches(RFC_KEY, code, 1111111109L + 90));
    }
}
