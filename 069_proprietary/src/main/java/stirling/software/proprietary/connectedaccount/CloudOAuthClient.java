package stirling.software.proprietary.connectedaccount;

import java.io.IOException;
import java.util.List;

/** One consumer OAuth provider: the authorize URL and the code/refresh exchanges. */
public interface CloudOAuthClient {

    CloudProvider provider();

    /** Whether this provider is configured on this server. */
    boolean available();

    /** The provider authorize URL, with the PKCE challenge embedded. */
    String authorizationUrl(String redirectUri, String state, String codeChallenge);

    /**
     * Under PKCE, redirectUri must equal the one sent to the authorize URL, and codeVerifier must
     * be the verifier whose challenge was embedded there.
     */
    OAuthTokens exchangeCode(String code, String redirectUri, String codeVerifier)
            throws IOException;

    /** Mint an access token for the requested scopes. */
    OAuthTokens refresh(String refreshToken, List<String> scopes) throws IOException;

    /** Release the grant upstream. */
    void revoke(String refreshToken);
}
