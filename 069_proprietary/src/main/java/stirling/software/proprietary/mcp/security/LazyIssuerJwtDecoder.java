package stirling.software.proprietary.mcp.security;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Supplier;

import lombok.extern.slf4j.Slf4j;

import org.springframework.security.oauth2.jwt.BadJwtException;
import org.springframework.security.oauth2.jwt.Jwt;
import org.springframework.security.oauth2.jwt.JwtDecoder;
import org.springframework.security.oauth2.jwt.JwtException;

/**
 * Builds the MCP issuer decoder on first bearer-token use. A failed build is remembered for
 * {@link #RETRY_AFTER} instead of being retried on every request, and at most one thread builds the
 * decoder at a time.
 */
@Slf4j
final class LazyIssuerJwtDecoder implements JwtDecoder {

    static final Duration RETRY_AFTER = Duration.ofSeconds(30);

    private final Supplier<JwtDecoder> build;
    private final Clock clock;
    private final ReentrantLock building = new ReentrantLock();

    private volatile JwtDecoder delegate;
    /**
     * Instant.MIN lets the first call attempt a build straight away.
     */
    private volatile Instant retryAt = Instant.MIN;

    LazyIssuerJwtDecoder(Supplier<JwtDecoder> build) {
        this(build, Clock.systemUTC());
    }

    LazyIssuerJwtDecoder(Supplier<JwtDecoder> build, Clock clock) {
        this.build = build;
        this.clock = clock;
    }

    @Override
    public Jwt decode(String token) throws JwtException {
        // Reads the volatile once, so the check and the use see the same decoder.
        JwtDecoder ready = delegate;
        return (ready != null ? ready : resolve()).decode(token);
    }

    private JwtDecoder resolve() {
        // A concurrent decode does not queue behind a build in progress; it fails fast instead.
        if (!building.tryLock()) {
            throw new BadJwtException("MCP issuer discovery is still in progress");
        }
        try {
            // Re-check under the lock: a concurrent call may have built the decoder meanwhile.
            if (delegate != null) {
                return delegate;
            }
            // The retry window starts from the failed attempt's start time. A failure at 12:00:00
            // rejects tokens until 12:00:30, however long the build took.
            Instant now = clock.instant();
            if (now.isBefore(retryAt)) {
                throw new BadJwtException("MCP issuer is unavailable");
            }
            try {
                delegate = build.get();
                return delegate;
            } catch (RuntimeException e) {
                retryAt = now.plus(RETRY_AFTER);
                log.warn(
                        "MCP issuer discovery failed; rejecting tokens for {}s before retrying: {}",
                        RETRY_AFTER.toSeconds(),
                        e.getMessage());
                throw new BadJwtException("MCP issuer discovery failed", e);
            }
        } finally {
            building.unlock();
        }
    }
}
