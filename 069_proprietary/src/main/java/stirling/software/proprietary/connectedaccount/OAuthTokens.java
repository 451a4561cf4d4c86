package stirling.software.proprietary.connectedaccount;

/**
 * The outcome of a token exchange. {@code identity} is the consenting account, or null when the
 * caller supplies none (as on refresh).
 */
public record OAuthTokens(
        String accessToken,
        String refreshToken,
        long expiresInSeconds,
        /** The access token's granted scope, space-joined, or null when the response had none. */
        String scope,
        OAuthTokens.AccountIdentity identity) {

    /** The consenting account; {@code tenantId} is the directory id where the provider has one. */
    public record AccountIdentity(
            String externalId, String tenantId, String email, String displayName) {}
}
