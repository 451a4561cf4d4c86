/*
 * Shows that JwtProvider accepts a 32-character secret made only of letters and digits, and that a
 * token it signs with that secret passes its own validity check.
 */
package dalmelia.cexport.global.jwt;

import static org.assertj.core.api.Assertions.assertThat;

import dalmelia.cexport.global.config.JwtProperties;

import org.junit.jupiter.api.Test;

class JwtProviderTest {

    @Test
    void rawSecretOfThirtyTwoLettersAndDigitsSignsTokens() {
        JwtProperties props = new JwtProperties();
        // Also valid Base64, but only 24 bytes once decoded.
        props.setSecret("k3yForTheBackOffice0fExports2026");
        // The expiration is set explicitly to 60_000 rather than left at its default.
        props.setExpiration(60_000);
        JwtProvider jwt = new JwtProvider(props);
        // A token is generated and then checked by the same provider, so signing and verifying
        // must both work with this secret.
        assertThat(jwt.isValid(jwt.generateAccessToken(1L, 2L, "admin@example.com", "ADMIN"))).isTrue();
    }
}
