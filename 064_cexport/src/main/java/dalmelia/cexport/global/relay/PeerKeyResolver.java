/*
 * Looks up a peer's public key from the license server and caches successful lookups per peer key
 * for 24 hours in a concurrent in-memory map. resolve serves an unexpired cached key; otherwise
 * fetchAndCache sends a GET through java.net.http, authenticated with this instance's key, and
 * turns the publicKeyPem field into a PublicKey through SensitivePayloadCrypto. Every failure
 * (missing configuration, a 404, any other non-200 status, a missing field or any exception) gives
 * an empty Optional and is not cached, so the next call tries the server again. Peer keys appear
 * in logs only as their last four characters.
 */
package dalmelia.cexport.global.relay;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.security.PublicKey;
import java.time.Duration;
import java.time.Instant;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * 수신자 공개키 조회.
 *
 * <p>license-server 의 {@code GET /api/license/public-key/{peerLicenseKey}} 엔드포인트를
 * 호출하여 수신자의 공개키를 가져온다.</p>
 * <ul>
 *   <li>공개키 등록됨 → present</li>
 *   <li>공개키 없음 (404 또는 조회 실패) → empty (평문 push)</li>
 * </ul>
 *
 * <p>공개키는 {@link ConcurrentHashMap} 에 24시간 TTL 로 캐시한다.</p>
 *
 * <p>publicKeyPem 파싱은 {@link SensitivePayloadCrypto#parsePemPublicKey} 에 위임.</p>
 */
@Slf4j
@Component
@RequiredArgsConstructor
public class PeerKeyResolver {

    private final RelayProperties relayProperties;
    private final ObjectMapper objectMapper;

    /**
     * The expiry is measured from the moment of a successful fetch.
     */
    private static final Duration CACHE_TTL = Duration.ofHours(24);
    private static final int HTTP_TIMEOUT_MS = 10_000;

    /**
     * peerLicenseKey 의 공개키를 조회하거나 캐시에서 반환한다.
     *
     * @return Optional — 공개키가 있으면 present, 없으면 empty
     */
    public Optional<PublicKey> resolve(String peerLicenseKey) {
        if (!StringUtils.hasText(peerLicenseKey)) return Optional.empty();

        CachedKey cached = cache.get(peerLicenseKey);
        // An expired entry is not removed here. It is overwritten by the next successful fetch,
        // and until then it is simply ignored.
        if (cached != null && Instant.now().isBefore(cached.expiresAt())) {
            return Optional.of(cached.publicKey());
        }

        return fetchAndCache(peerLicenseKey);
    }

    /**
     * license-server 호출로 공개키를 가져와 캐시에 저장한다.
     * 200 이외 응답 / publicKeyPem 없음 / 오류 → empty
     */
    private Optional<PublicKey> fetchAndCache(String peerLicenseKey) {
        String serverUrl = relayProperties.getLicenseServerUrl();
        String myKey = relayProperties.getLicenseKey();
        if (!StringUtils.hasText(serverUrl) || !StringUtils.hasText(myKey)) {
            log.debug("[PeerKeyResolver] relay \ubbf8\uc124\uc815 \u2014 \uacf5\uac1c\ud0a4 \uc870\ud68c \uc0dd\ub7b5");
            return Optional.empty();
        }

        try {
            // The peer key is appended to the normalized base URL as the last path segment.
            String url = normalizeBaseUrl(serverUrl) + "/api/license/public-key/" + peerLicenseKey;
            var request = HttpRequest.newBuilder(URI.create(url))
                .timeout(Duration.ofMillis(HTTP_TIMEOUT_MS))
                .header("X-License-Key", myKey)
                .GET()
                .build();
            // A client is built per call. The connect timeout and the whole-request timeout are
            // both 10 s.
            var httpClient = HttpClient.newBuilder()
                .connectTimeout(Duration.ofMillis(HTTP_TIMEOUT_MS))
                .build();
            var response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());

            // A 404 means the peer has no registered key and is logged only at debug level. Other
            // non-200 statuses log at warn level.
            if (response.statusCode() == 404) {
                log.debug("[PeerKeyResolver] \uc218\uc2e0\uc790 \uacf5\uac1c\ud0a4 \ubbf8\ub4f1\ub85d peerKey=***{} \u2014 \ud3c9\ubb38 push",
                    suffix4(peerLicenseKey));
                return Optional.empty();
            }
            if (response.statusCode() != 200) {
                log.warn("[PeerKeyResolver] \uacf5\uac1c\ud0a4 \uc870\ud68c \uc2e4\ud328 status={} \u2014 \ud3c9\ubb38 push",
                    response.statusCode());
                return Optional.empty();
            }

            JsonNode node = objectMapper.readTree(response.body());
            // path() never returns null, and asText(null) yields null for a missing or JSON-null
            // field, which the hasText check then rejects.
            String pem = node.path("publicKeyPem").asText(null);
            if (!StringUtils.hasText(pem)) {
                log.warn("[PeerKeyResolver] publicKeyPem \ud544\ub4dc \uc5c6\uc74c \u2014 \ud3c9\ubb38 push");
                return Optional.empty();
            }

            // A PEM that fails to parse throws into the catch below, so nothing is cached for it.
            PublicKey publicKey = SensitivePayloadCrypto.parsePemPublicKey(pem);

            // 캐시 저장
            cache.put(peerLicenseKey, new CachedKey(publicKey, Instant.now().plus(CACHE_TTL)));
            log.debug("[PeerKeyResolver] \uacf5\uac1c\ud0a4 \uce90\uc2dc \uc644\ub8cc peerKey=***{}", suffix4(peerLicenseKey));
            return Optional.of(publicKey);

        } catch (Exception e) {
            // Restores the interrupt flag, because the exception is swallowed here and turned into
            // an empty result.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            log.warn("[PeerKeyResolver] \uacf5\uac1c\ud0a4 \uc870\ud68c \uc911 \uc624\ub958 peerKey=***{} \u2014 \ud3c9\ubb38 push: {}",
                suffix4(peerLicenseKey), e.getMessage());
            return Optional.empty();
        }
    }

    // 캐시 — publicKey + 만료 시각
    private final Map<String, CachedKey> cache = new ConcurrentHashMap<>();

    /**
     * Pairs a parsed key with the absolute instant after which resolve stops returning it.
     */
    private record CachedKey(PublicKey publicKey, Instant expiresAt) {}

    private static String normalizeBaseUrl(String url) {
        String t = url.trim();
        return t.endsWith("/") ? t.substring(0, t.length() - 1) : t;
    }

    private static String suffix4(String key) {
        // Keeps at most the last four characters, so "ABCDEFGH" becomes "EFGH". Shorter keys come
        // back whole through Math.max, so "AB" stays "AB".
        return key.substring(Math.max(0, key.length() - 4));
    }
}
