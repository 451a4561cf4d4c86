/*
 * Guards every request under /api/v1/scim/ with a shared bearer token taken from the security
 * settings. shouldNotFilter limits the check to that path prefix. doFilterInternal compares the
 * Authorization header with the configured token, then either writes a SCIM-style 401 body and
 * stops, or stores a pre-authenticated SCIM principal with the ROLE_SCIM authority in the security
 * context and continues the chain. The token is read from the settings on each request; the
 * constructor only logs a warning for a too-short value.
 */
package stirling.software.proprietary.security.scim;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Locale;

import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpHeaders;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.authentication.preauth.PreAuthenticatedAuthenticationToken;
import org.springframework.web.filter.OncePerRequestFilter;

import stirling.software.common.model.ApplicationProperties;

@Slf4j
public class ScimTokenFilter extends OncePerRequestFilter {

    /**
     * Checked by the SCIM controller's class-level authorization rule, so only requests that
     * passed this filter reach it.
     */
    public static final String AUTHORITY = "ROLE_SCIM";
    static final int MIN_TOKEN_LENGTH = 32;

    private final ApplicationProperties.Security security;

    public ScimTokenFilter(ApplicationProperties.Security security) {
        this.security = security;
        // An unset token is the normal, safe default (SCIM off); only a too-short one
        // is worth warning about, since it silently leaves SCIM unusable.
        String configured = security.getScimToken();
        if (configured != null && !configured.isBlank() && configured.length() < MIN_TOKEN_LENGTH) {
            log.warn(
                    "security.scimToken is under {} characters; SCIM stays off",
                    MIN_TOKEN_LENGTH);
        }
    }

    /** Principal the SCIM token authenticates as. */
    public enum ScimClient {
        SCIM;

        @Override
        public String toString() {
            return "scim-provisioning";
        }
    }

    @Override
    protected boolean shouldNotFilter(HttpServletRequest request) {
        // The servlet path is lowercased first, so /API/v1/Scim/v2/Users is checked, while
        // /api/v1/scimx or /api/v1/users pass through untouched.
        return !request.getServletPath().toLowerCase(Locale.ROOT).startsWith("/api/v1/scim/");
    }

    @Override
    protected void doFilterInternal(
            HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws ServletException, IOException {
        String expected = security.getScimToken();
        String header = request.getHeader(HttpHeaders.AUTHORIZATION);
        // A missing or under-32-character token rejects every SCIM request. Otherwise the header
        // must equal "Bearer " plus the token byte for byte, so a lowercase "bearer" or extra
        // spaces fail. MessageDigest.isEqual compares the whole arrays rather than stopping at the
        // first differing byte.
        if (expected == null
                || expected.length() < MIN_TOKEN_LENGTH
                || header == null
                || !MessageDigest.isEqual(
                        ("Bearer " + expected).getBytes(StandardCharsets.UTF_8),
                        header.getBytes(StandardCharsets.UTF_8))) {
            response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            response.setContentType("application/scim+json");
            response.getWriter()
                    .write(
                            "{\"schemas\":[\"urn:ietf:params:scim:api:messages:2.0:Error\"],"
                                    + "\"status\":\"401\",\"detail\":\"Invalid SCIM token\"}");
            return;
        }
        SecurityContextHolder.getContext()
                .setAuthentication(
                        new PreAuthenticatedAuthenticationToken(
                                ScimClient.SCIM,
                                null,
                                List.of(new SimpleGrantedAuthority(AUTHORITY))));
        chain.doFilter(request, response);
    }
}
