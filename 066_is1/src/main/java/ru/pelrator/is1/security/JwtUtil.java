package ru.pelrator.is1.security;

import com.nimbusds.jose.JWSVerifier;
import com.nimbusds.jose.crypto.MACVerifier;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;

import io.github.cdimascio.dotenv.Dotenv;

import jakarta.annotation.PostConstruct;
import jakarta.enterprise.context.ApplicationScoped;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.Date;

import ru.pelrator.is1.entity.Role;

/**
 * Reads HS256 tokens signed with JWT_SECRET (from the environment or .env). The subject is the user
 * name; the claims "userId" and "role" (USER or ADMIN) carry the rest.
 */
@ApplicationScoped
public class JwtUtil {

    private JWSVerifier verifier;

    @PostConstruct
    public void init() {
        Dotenv dotenv = Dotenv.configure().directory(".").ignoreIfMissing().load();
        try {
            verifier = new MACVerifier(dotenv.get("JWT_SECRET", "").getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("JWT_SECRET must be set to at least 32 bytes", e);
        }
    }

    /**
     * True when the signature matches and the token has not expired (a token without "exp" does
     * not expire).
     */
    public boolean validateToken(String token) {
        try {
            SignedJWT jwt = SignedJWT.parse(token);
            if (!jwt.verify(verifier)) {
                return false;
            }
            Date expires = jwt.getJWTClaimsSet().getExpirationTime();
            return expires == null || expires.after(new Date());
        } catch (Exception e) {
            return false;
        }
    }

    public Long getUserId(String token) throws ParseException {
        return claims(token).getLongClaim("userId");
    }

    public String getUsername(String token) throws ParseException {
        return claims(token).getSubject();
    }

    public Role getRole(String token) throws ParseException {
        return Role.valueOf(claims(token).getStringClaim("role"));
    }

    private static JWTClaimsSet claims(String token) throws ParseException {
        return SignedJWT.parse(token).getJWTClaimsSet();
    }
}
