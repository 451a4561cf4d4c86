package stirling.software.proprietary.connectedaccount;

import java.io.IOException;

/**
 * An OAuth failure that tells callers whether the grant was revoked or whether the required
 * consent is missing.
 */
public class OAuthException extends IOException {

    @java.io.Serial private static final long serialVersionUID = 1L;

    private final boolean revoked;

    /** The consent came back without the required scopes. */
    private final boolean consentRequired;

    /**
     * The two flags are independent. This class allows either, both or neither, and callers check
     * each one separately.
     */
    public OAuthException(String message, boolean revoked, boolean consentRequired) {
        super(message);
        this.revoked = revoked;
        this.consentRequired = consentRequired;
    }

    /** {@code true} when the grant was rejected as revoked or expired. */
    public boolean isRevoked() {
        return revoked;
    }

    /** {@code true} when the consent was returned without the required scopes. */
    public boolean isConsentRequired() {
        return consentRequired;
    }
}
