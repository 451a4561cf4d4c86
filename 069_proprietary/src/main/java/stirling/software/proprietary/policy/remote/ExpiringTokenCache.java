package stirling.software.proprietary.policy.remote;

import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * A small get/refresh/evict cache for provider access tokens.
 *
 * <p>Every entry stops being served a safety margin before the provider's reported expiry, so a
 * token does not expire mid-request.
 *
 * <p>Concurrent fetches for the same key are not coalesced; the last one stored wins.
 */
public final class ExpiringTokenCache {

    /**
     * A token with the lifetime the provider reported.
     *
     * @param expiresInSeconds the provider's reported lifetime
     */
    public record Token(String value, long expiresInSeconds) {}

    /** Performs whatever call produces a token. */
    @FunctionalInterface
    public interface Fetch {
        Token fetch() throws IOException;
    }

    private record Entry(String value, Instant refreshAfter) {}

    private final Map<String, Entry> entries = new ConcurrentHashMap<>();
    private final Duration margin;

    /** @param margin how much earlier than the provider's report an entry stops being served */
    public ExpiringTokenCache(Duration margin) {
        this.margin = margin;
    }

    /**
     * The live token, refreshing through {@code fetch} when the held one is missing or near expiry.
     */
    public String get(String key, Fetch fetch) throws IOException {
        // peek and put are not atomic, so concurrent misses for one key each fetch, and the last
        // put wins.
        String cached = peek(key);
        if (cached != null) {
            return cached;
        }
        return put(key, fetch.fetch());
    }

    /** The live token held for the key, or null when there is none. */
    public String peek(String key) {
        Entry entry = entries.get(key);
        // An entry is served only strictly before its refresh time.
        return entry != null && Instant.now().isBefore(entry.refreshAfter()) ? entry.value() : null;
    }

    /** Hold a freshly fetched token under the key, returning its value. */
    public String put(String key, Token token) {
        // Example: a token lasting 3600 s with a 5-minute margin is served for 3300 s. A lifetime
        // shorter than the margin is returned once but never served from the cache.
        entries.put(
                key,
                new Entry(
                        token.value(),
                        Instant.now().plusSeconds(token.expiresInSeconds()).minus(margin)));
        return token.value();
    }

    /**
     * Forget every held token whose key matches the predicate.
     */
    public void evictIf(Predicate<String> keyMatches) {
        // Removing through the key-set view removes the entries from the map.
        entries.keySet().removeIf(keyMatches);
    }
}
