package dalmelia.cexport.global.jwt;

import dalmelia.cexport.global.config.JwtProperties;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.JwtException;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.io.Decoders;
import io.jsonwebtoken.security.Keys;

import java.nio.charset.StandardCharsets;
import java.util.Date;

import javax.crypto.SecretKey;

import org.springframework.stereotype.Component;

/**
 * HS256 JWT (app.jwt.*). 세 종류:
 * <ul>
 *   <li>access — 워크스페이스(companyId) 가 정해진 토큰</li>
 *   <li>login — 로그인 직후 워크스페이스 선택 전 토큰 (companyId 없음)</li>
 *   <li>refresh — 재발급용, companyId 가 있으면 같은 범위로 재발급</li>
 * </ul>
 * expiration·refreshExpiration 은 밀리초.
 */
@Component
public class JwtProvider {

    static final String CLAIM_TYPE = "typ";
    static final String CLAIM_COMPANY = "companyId";
    static final String CLAIM_EMAIL = "email";
    static final String CLAIM_ROLE = "role";
    static final String TYPE_ACCESS = "access";
    static final String TYPE_REFRESH = "refresh";

    private final JwtProperties properties;
    private final SecretKey key;

    // JwtProperties is registered twice (@Component and @EnableConfigurationProperties); the
    // parameter name picks the component bean.
    public JwtProvider(JwtProperties jwtProperties) {
        this.properties = jwtProperties;
        String secret = jwtProperties.getSecret();
        if (secret == null || secret.isBlank()) {
            throw new IllegalStateException("app.jwt.secret 이 설정되지 않았습니다.");
        }
        // A Base64 secret (as OnpremSecretsPostProcessor generates) is decoded when that yields at
        // least 32 bytes; anything else is taken as raw UTF-8 bytes. HS256 needs at least 32 bytes either way.
        byte[] bytes;
        try {
            bytes = Decoders.BASE64.decode(secret);
            if (bytes.length < 32) bytes = secret.getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            bytes = secret.getBytes(StandardCharsets.UTF_8);
        }
        this.key = Keys.hmacShaKeyFor(bytes);
    }

    public String generateAccessToken(Long userId, Long companyId, String email, String role) {
        return build(userId, companyId, email, role, TYPE_ACCESS, properties.getExpiration());
    }

    public String generateLoginToken(Long userId, String email, String role) {
        return build(userId, null, email, role, TYPE_ACCESS, properties.getExpiration());
    }

    public String generateRefreshToken(Long userId) {
        return generateRefreshToken(userId, null);
    }

    public String generateRefreshToken(Long userId, Long companyId) {
        return build(userId, companyId, null, null, TYPE_REFRESH, properties.getRefreshExpiration());
    }

    /** 서명·만료가 유효한지. */
    public boolean isValid(String token) {
        return parse(token) != null;
    }

    /** 요청 인증에 쓸 수 있는 access/login 토큰이면 claims, 아니면 null. */
    public Claims parseAccess(String token) {
        Claims c = parse(token);
        return c != null && TYPE_ACCESS.equals(c.get(CLAIM_TYPE, String.class)) ? c : null;
    }

    public Long getUserId(String token) {
        return Long.valueOf(claims(token).getSubject());
    }

    public Long getCompanyIdOrNull(String token) {
        Number n = claims(token).get(CLAIM_COMPANY, Number.class);
        return n != null ? n.longValue() : null;
    }

    private String build(Long userId, Long companyId, String email, String role, String type, long ttlMs) {
        Date now = new Date();
        var b = Jwts.builder()
                .subject(String.valueOf(userId))
                .claim(CLAIM_TYPE, type)
                .issuedAt(now)
                .expiration(new Date(now.getTime() + ttlMs));
        if (companyId != null) b.claim(CLAIM_COMPANY, companyId);
        if (email != null) b.claim(CLAIM_EMAIL, email);
        if (role != null) b.claim(CLAIM_ROLE, role);
        return b.signWith(key).compact();
    }

    private Claims claims(String token) {
        return Jwts.parser().verifyWith(key).build().parseSignedClaims(token).getPayload();
    }

    private Claims parse(String token) {
        if (token == null || token.isBlank()) return null;
        try {
            return claims(token);
        } catch (JwtException | IllegalArgumentException e) {
            return null;
        }
    }
}
