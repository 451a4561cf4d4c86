package stirling.software.proprietary.connectedaccount;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.util.Base64;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

import stirling.software.proprietary.integration.crypto.CredentialEncryption;
import stirling.software.proprietary.policy.remote.ExpiringTokenCache;
import stirling.software.proprietary.security.model.User;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.ObjectMapper;
import tools.jackson.databind.node.ObjectNode;

/**
 * An Authorization Code + PKCE flow that lets a user connect their own OneDrive / SharePoint /
 * Google Drive, then mints a short-lived access token by redeeming their stored refresh token.
 *
 * <p>The {@code state} round-trip is sealed with {@link CredentialEncryption} and carries the
 * nonce, user, provider, code verifier, redirect URI and expiry.
 */
@Slf4j
@Service
public class ConnectedAccountService {

    /** How long the start-to-callback round-trip is allowed to take. */
    static final Duration STATE_LIFETIME = Duration.ofMinutes(10);

    /**
     * Shared by every call; the mapper is only used to build and parse the small state JSON.
     */
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final ConnectedAccountRepository accounts;
    private final Map<CloudProvider, CloudOAuthClient> clients = new EnumMap<>(CloudProvider.class);

    /** Short-lived access tokens, keyed by account + scope set, held in memory. */
    private final ExpiringTokenCache accessCache = new ExpiringTokenCache(Duration.ofMinutes(2));

    /**
     * One lock per account, so concurrent runs against the same account don't each redeem the
     * refresh token.
     */
    private final Map<Long, Object> refreshLocks = new ConcurrentHashMap<>();

    /**
     * Keyed by provider, so a later client in the list for the same provider replaces an earlier
     * one.
     */
    public ConnectedAccountService(
            ConnectedAccountRepository accounts, List<CloudOAuthClient> clients) {
        this.accounts = accounts;
        for (CloudOAuthClient client : clients) {
            this.clients.put(client.provider(), client);
        }
    }

    /** Whether this provider is configured on this server. */
    public boolean isAvailable(CloudProvider provider) {
        // A provider with no registered client counts as unavailable rather than failing.
        CloudOAuthClient client = clients.get(provider);
        return client != null && client.available();
    }

    /** Begins connecting {@code user}'s account for {@code provider}. */
    public ConnectStart startConnect(User user, CloudProvider provider, String redirectUri) {
        CloudOAuthClient client = requireAvailable(provider);

        // The verifier stays in the sealed state and never appears in the authorization URL; only
        // its SHA-256 challenge does.
        String codeVerifier = randomToken();
        // The same nonce is sealed into the state and returned to the controller, so the callback
        // can be matched to the browser that started it.
        String nonce = randomToken();

        ObjectNode state = JSON.createObjectNode();
        state.put("n", nonce);
        state.put("u", user.getId());
        state.put("p", provider.id());
        state.put("v", codeVerifier);
        state.put("r", redirectUri);
        // Expiry in epoch seconds, e.g. started at 1000 gives e = 1600 with the 10-minute
        // lifetime.
        state.put("e", Instant.now().plus(STATE_LIFETIME).getEpochSecond());

        String sealedState =
                Base64.getUrlEncoder()
                        .withoutPadding()
                        .encodeToString(
                                CredentialEncryption.encryptBytes(
                                        state.toString().getBytes(StandardCharsets.UTF_8)));

        // The nonce goes back to the caller to hand to the browser; it is never part of the URL in
        // readable form.
        return new ConnectStart(
                client.authorizationUrl(sealedState, challenge(codeVerifier), redirectUri), nonce);
    }

    /** What the controller needs from starting a connect. */
    public record ConnectStart(String authorizationUrl, String nonce) {}

    /**
     * Completes a connect from the provider's callback and stores the refresh token, upserting on
     * {@code (owner, provider, account)} so reconnecting replaces a revoked credential. The {@code
     * browserNonce} must match the one issued to this browser, binding the callback to the session
     * that started it.
     */
    public ConnectedAccount completeConnect(
            CloudProvider provider, String sealedState, String code, String browserNonce)
            throws IOException {
        JsonNode state = openState(sealedState);
        // Constant-time comparison of the nonce. A missing browser nonce is rejected outright.
        if (browserNonce == null
                || !MessageDigest.isEqual(
                        browserNonce.getBytes(StandardCharsets.UTF_8),
                        state.path("n").asString().getBytes(StandardCharsets.UTF_8))) {
            throw new IllegalArgumentException(
                    "this sign-in was started in another browser; start it again from Stirling");
        }
        if (!provider.id().equals(state.path("p").asString())) {
            throw new IllegalArgumentException("sign-in response is for a different provider");
        }
        // All three checks run before the code is sent to the provider, so a stale or mismatched
        // callback never triggers a token exchange.
        if (Instant.now().getEpochSecond() > state.path("e").asLong()) {
            throw new IllegalArgumentException("sign-in took too long; please try again");
        }

        CloudOAuthClient client = requireAvailable(provider);
        OAuthTokens tokens =
                client.exchangeCode(code, state.path("v").asString(), state.path("r").asString());
        if (tokens.refreshToken() == null) {
            // Without a refresh token the connection could never be used by pipelines.
            throw new IOException(
                    "the provider did not grant offline access, so pipelines could not use it");
        }

        long userId = state.path("u").asLong();
        OAuthTokens.AccountIdentity identity = tokens.identity();
        // Upsert on owner, provider and external ID; the first connect creates a new row.
        ConnectedAccount account =
                accounts.findByOwnerUserIdAndProviderAndExternalId(
                                userId, provider.id(), identity.externalId())
                        .orElseGet(ConnectedAccount::new);
        account.setOwnerUserId(userId);
        account.setProvider(provider.id());
        account.setExternalId(identity.externalId());
        account.setTenantId(identity.tenantId());
        account.setEmail(identity.email());
        account.setDisplayName(identity.displayName());
        account.setRefreshToken(tokens.refreshToken());
        account.setGrantedScopes(tokens.scope());
        account.setStatus("CONNECTED");
        // Clearing the last error and resetting the status is what brings a NEEDS_RECONNECT
        // account back into use.
        account.setLastError(null);
        ConnectedAccount saved = accounts.save(account);

        // A reconnect may carry different scopes; don't serve the old set from cache.
        evict(saved.getId());
        // The exchange's access token is cached under the empty scope set, which is the same key a
        // later call with null or no scopes uses.
        cache(saved.getId(), List.of(), tokens);
        return saved;
    }

    public List<ConnectedAccount> list(User user) {
        return accounts.findByOwnerUserIdOrderByCreatedAtAsc(user.getId());
    }

    /**
     * Another user's account filters to empty, so it looks the same as one that does not exist.
     */
    public Optional<ConnectedAccount> findOwned(User user, long accountId) {
        return accounts.findById(accountId)
                .filter(account -> account.getOwnerUserId().equals(user.getId()));
    }

    /** Looks up an account regardless of who owns it. */
    public Optional<ConnectedAccount> find(long accountId) {
        return accounts.findById(accountId);
    }

    public void disconnect(User user, long accountId) {
        ConnectedAccount account =
                findOwned(user, accountId)
                        .orElseThrow(() -> new IllegalArgumentException("no such account"));
        revoke(account);
        accounts.delete(account);
        evict(accountId);
    }

    /** Removes every account {@code userId} owns, revoking each at the provider. */
    public void removeAllFor(long userId) {
        List<ConnectedAccount> owned = accounts.findByOwnerUserIdOrderByCreatedAtAsc(userId);
        if (owned.isEmpty()) {
            return;
        }
        // Rows are deleted and their cached tokens dropped before any revocation is attempted.
        accounts.deleteByOwnerUserId(userId);
        owned.forEach(account -> evict(account.getId()));

        // Within a transaction, revoke only once the deletion has committed.
        Runnable afterDelete =
                () ->
                        owned.forEach(
                                account -> {
                                    // Evicting again after commit drops any token cached while the
                                    // transaction was still open.
                                    evict(account.getId());
                                    revoke(account);
                                });

        // Without an active transaction there is nothing to wait for, so revocation runs
        // immediately.
        if (!TransactionSynchronizationManager.isSynchronizationActive()) {
            afterDelete.run();
            return;
        }
        TransactionSynchronizationManager.registerSynchronization(
                new TransactionSynchronization() {
                    @Override
                    public void afterCommit() {
                        afterDelete.run();
                    }
                });
    }

    /** Best effort revocation of the stored refresh token at the provider. */
    private void revoke(ConnectedAccount account) {
        CloudOAuthClient client = clients.get(account.cloudProvider());
        if (client != null && account.getRefreshToken() != null) {
            client.revoke(account.getRefreshToken());
        }
    }

    /**
     * An access token {@code account} may use for {@code scopes}, minted by redeeming its refresh
     * token. Cached per account + scope set.
     *
     * <p>Only a revoked <em>refresh token</em> marks the account for reconnection. A denied scope
     * or another request failure leaves it untouched, so one bad run cannot disconnect a working
     * account. A reconnect resets the status to {@code CONNECTED}.
     */
    public String accessToken(long accountId, List<String> scopes) throws IOException {
        String key = cacheKey(accountId, scopes);
        String cached = accessCache.peek(key);
        if (cached != null) {
            return cached;
        }

        // Double-checked under the per-account lock. A thread that waited here finds the token the
        // first holder cached and skips a second refresh.
        synchronized (refreshLocks.computeIfAbsent(accountId, id -> new Object())) {
            cached = accessCache.peek(key);
            if (cached != null) {
                return cached;
            }

            ConnectedAccount account =
                    accounts.findById(accountId)
                            .orElseThrow(
                                    () ->
                                            new AccountReconnectRequiredException(
                                                    "the connected account was removed"));
            // Any status other than CONNECTED fails without contacting the provider.
            if (!"CONNECTED".equals(account.getStatus())) {
                throw new AccountReconnectRequiredException(reconnectMessage(account));
            }

            CloudOAuthClient client = clients.get(account.cloudProvider());
            // A disabled provider raises an IOException, not a reconnect, so the account status is
            // left alone.
            if (client == null || !client.available()) {
                throw new IOException(
                        account.cloudProvider().id()
                                + " account connections are turned off on this server");
            }

            OAuthTokens tokens;
            try {
                tokens = client.refresh(account.getRefreshToken(), scopes);
            } catch (OAuthException e) {
                // A consent failure on a request for extra scopes means only those scopes were
                // refused. It is rethrown even if flagged as revoked, so the account stays
                // connected.
                boolean extraScopeRefused =
                        scopes != null && !scopes.isEmpty() && e.isConsentRequired();
                if (!e.isRevoked() || extraScopeRefused) {
                    throw e;
                }
                // The status is persisted and every cached scope set is evicted, so later calls
                // fail fast at the status check.
                account.setStatus("NEEDS_RECONNECT");
                account.setLastError(e.getMessage());
                accounts.save(account);
                evict(accountId);
                throw new AccountReconnectRequiredException(reconnectMessage(account));
            }
            // The provider may rotate the refresh token. The new one must be stored, or the next
            // refresh would present the old one.
            if (tokens.refreshToken() != null
                    && !tokens.refreshToken().equals(account.getRefreshToken())) {
                account.setRefreshToken(tokens.refreshToken());
                accounts.save(account);
            }
            return cache(accountId, scopes, tokens);
        }
    }

    private String cache(long accountId, List<String> scopes, OAuthTokens tokens) {
        return accessCache.put(
                cacheKey(accountId, scopes),
                new ExpiringTokenCache.Token(tokens.accessToken(), tokens.expiresInSeconds()));
    }

    /** Drops cached tokens for one account, across every scope set. */
    private void evict(long accountId) {
        // The trailing "|" keeps account 1 from matching account 12's keys ("12|...").
        String prefix = accountId + "|";
        accessCache.evictIf(key -> key.startsWith(prefix));
    }

    private static String cacheKey(long accountId, List<String> scopes) {
        // Scopes joined in the order given, e.g. account 7 with [a, b] gives "7|a b". Null and an
        // empty list both give "7|". Reordered scopes get a separate entry.
        return accountId + "|" + (scopes == null ? "" : String.join(" ", scopes));
    }

    private static String reconnectMessage(ConnectedAccount account) {
        // Falls back to a generic name when the provider gave no email.
        String who =
                account.getEmail() == null ? "the connected account" : account.getEmail();
        return "Stirling can no longer use "
                + who
                + "; sign in again from Settings > Connected accounts";
    }

    private CloudOAuthClient requireAvailable(CloudProvider provider) {
        CloudOAuthClient client = clients.get(provider);
        // Throws IllegalStateException here, while accessToken reports the same condition as an
        // IOException.
        if (client == null || !client.available()) {
            throw new IllegalStateException(
                    provider.id() + " account connections are not set up on this server");
        }
        return client;
    }

    private static JsonNode openState(String sealed) {
        // Bad Base64, a failed decrypt, bad JSON and a null input all end in the same generic
        // message.
        try {
            byte[] plain =
                    CredentialEncryption.decryptBytes(Base64.getUrlDecoder().decode(sealed));
            return JSON.readTree(new String(plain, StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("sign-in response could not be verified");
        }
    }

    private static String randomToken() {
        // 32 random bytes encode to 43 URL-safe characters without padding.
        byte[] bytes = new byte[32];
        RANDOM.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static String challenge(String codeVerifier) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // S256 challenge: the Base64url of the SHA-256 of the verifier, 43 characters for the
            // 32-byte hash.
            byte[] hash = digest.digest(codeVerifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("SHA-256 unavailable", e);
        }
    }
}
