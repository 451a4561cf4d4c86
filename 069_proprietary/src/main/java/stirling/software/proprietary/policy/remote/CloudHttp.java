package stirling.software.proprietary.policy.remote;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Optional;
import java.util.Set;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.ObjectMapper;

/**
 * HTTP and JSON helpers shared by the cloud providers: building a client with timeouts, JSON
 * reading, and a request that rides out throttling.
 */
public final class CloudHttp {

    /** Total attempts for a throttled or failed call. */
    private static final int MAX_ATTEMPTS = 4;

    /**
     * Methods that are re-sent after a server error. A 429 is retried for any method.
     */
    private static final Set<String> IDEMPOTENT = Set.of("GET", "HEAD", "PUT", "DELETE", "OPTIONS");

    /** The longest wait between attempts, whatever Retry-After asks for. */
    private static final long MAX_RETRY_WAIT_SECONDS = 60;

    private static final ObjectMapper JSON = new ObjectMapper();

    private CloudHttp() {}

    /**
     * A client with a bounded connect timeout. Redirects are never followed automatically; {@link
     * #download} follows them by hand so the second hop does not carry the credentials.
     */
    public static HttpClient newClient() {
        return HttpClient.newBuilder()
                .connectTimeout(Duration.ofSeconds(20))
                .followRedirects(HttpClient.Redirect.NEVER)
                .build();
    }

    /**
     * Run a request, retrying throttled and failed idempotent calls, while connection failures
     * become an {@link IOException} naming the service.
     */
    public static <T> HttpResponse<T> send(
            HttpClient http, HttpRequest request, HttpResponse.BodyHandler<T> handler, String service)
            throws IOException {
        // Attempts run 1 to 4. The response from attempt 4 is returned whatever its status.
        for (int attempt = 1; ; attempt++) {
            HttpResponse<T> response;
            try {
                // A connection failure is not retried. It is wrapped with the service name
                // instead.
                response = http.send(request, handler);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IOException("Interrupted calling " + service, e);
            } catch (IOException e) {
                throw new IOException(
                        "Could not reach "
                                + service
                                + " ("
                                + (e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage())
                                + ")",
                        e);
            }
            int status = response.statusCode();
            // Only these four server errors count. Any other 5xx is returned at once.
            boolean serverError = status == 500 || status == 502 || status == 503 || status == 504;
            // A 429 is retried for any method, including POST. A server error is retried only for
            // idempotent methods, so a non-idempotent write is never repeated after a 5xx.
            boolean retry = status == 429 || (serverError && IDEMPOTENT.contains(request.method()));
            if (!retry || attempt >= MAX_ATTEMPTS) {
                return response;
            }
            // A handler that produced a stream is holding a connection; returning without
            // closing it leaks one per retry.
            if (response.body() instanceof InputStream stream) {
                stream.close();
            }
            // Without Retry-After the waits are 2, 4 and 6 seconds for attempts 1 to 3. A
            // non-numeric Retry-After, such as an HTTP date, reads as 5 seconds.
            long wait =
                    response.headers()
                            .firstValue("Retry-After")
                            .map(CloudHttp::seconds)
                            .orElse(attempt * 2L);
            try {
                // The wait is capped: Retry-After: 300 waits 60 seconds.
                Thread.sleep(Duration.ofSeconds(Math.min(wait, MAX_RETRY_WAIT_SECONDS)));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IOException("Interrupted waiting out " + service + " throttling", e);
            }
        }
    }

    /**
     * The body of a download response. A redirect is followed by hand with a fresh request that
     * carries no auth header.
     */
    public static InputStream download(
            HttpClient http,
            HttpResponse<InputStream> response,
            String what,
            String service)
            throws IOException {
        // Only 200 is success; any other 2xx is treated as a failure.
        if (response.statusCode() == 200) {
            return response.body();
        }
        response.body().close();
        Optional<String> location = response.headers().firstValue("Location");
        // A 3xx without a Location header falls through to the error.
        if (response.statusCode() / 100 == 3 && location.isPresent()) {
            // The new request carries none of the original headers. Only one hop is followed; a
            // second 3xx fails with its status.
            HttpResponse<InputStream> redirected =
                    send(
                            http,
                            HttpRequest.newBuilder(URI.create(location.get()))
                                    .timeout(Duration.ofMinutes(30))
                                    .GET()
                                    .build(),
                            HttpResponse.BodyHandlers.ofInputStream(),
                            service);
            if (redirected.statusCode() == 200) {
                return redirected.body();
            }
            redirected.body().close();
            throw new IOException("Could not download " + what + ": HTTP " + redirected.statusCode());
        }
        throw new IOException("Could not download " + what + ": HTTP " + response.statusCode());
    }

    // ------------------------------------------------------------------ JSON reading

    /** A response body as a JSON tree; a blank or unparsable body reads as an empty object. */
    public static JsonNode parse(String body) {
        try {
            // A null or blank body is parsed as "{}".
            return JSON.readTree(body == null || body.isBlank() ? "{}" : body);
        } catch (RuntimeException e) {
            // Callers then read every field of an unparsable body as missing.
            return JSON.createObjectNode();
        }
    }

    public static String text(JsonNode node, String field) {
        JsonNode value = node == null ? null : node.get(field);
        // A missing field and a JSON null both read as null.
        return value == null || value.isNull() ? null : value.asString();
    }

    static long seconds(String value) {
        try {
            // Negative values clamp to 0 and " 12 " reads as 12. Anything non-numeric reads as 5.
            return Math.max(0, Long.parseLong(value.trim()));
        } catch (NumberFormatException e) {
            return 5;
        }
    }
}
