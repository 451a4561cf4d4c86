/*
 * Runs once per request ahead of the authorization rules. A valid Bearer token leads to a user
 * lookup and a principal in the SecurityContext. Every other case leaves the context empty.
 */
package dalmelia.cexport.global.security;

import dalmelia.cexport.domain.user.User;
import dalmelia.cexport.global.jwt.JwtProvider;
import dalmelia.cexport.repository.UserRepository;

import io.jsonwebtoken.Claims;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.http.HttpHeaders;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * "Authorization: Bearer <access token>" 을 검증해 {@link UserPrincipal} 을 SecurityContext 에 넣는다.
 * 권한 플래그는 DB 의 현재 값을 쓰므로, 관리자가 바꾼 권한·비활성화는 토큰 재발급 없이 바로 적용된다.
 * 토큰이 없거나 틀리면 아무것도 하지 않고 넘기며, 보호된 경로는 시큐리티가 401 로 막는다.
 */
@RequiredArgsConstructor
public class JwtAuthenticationFilter extends OncePerRequestFilter {

    private static final String BEARER = "Bearer ";

    private final JwtProvider jwtProvider;
    private final UserRepository userRepository;

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws ServletException, IOException {
        String header = request.getHeader(HttpHeaders.AUTHORIZATION);
        // The prefix check is case-sensitive, so a header such as "bearer x" is treated as if it
        // were absent.
        if (header != null && header.startsWith(BEARER)) {
            Claims claims = jwtProvider.parseAccess(header.substring(BEARER.length()).trim());
            // A null result from parseAccess leaves the request unauthenticated.
            if (claims != null) authenticate(claims);
        }
        chain.doFilter(request, response);
    }

    private void authenticate(Claims claims) {
        Long userId;
        try {
            // The subject must be the numeric user id; a missing or non-numeric subject makes
            // Long.valueOf throw NumberFormatException, and the token is ignored.
            userId = Long.valueOf(claims.getSubject());
        } catch (NumberFormatException e) {
            return;
        }
        User user = userRepository.findById(userId).orElse(null);
        // Deleted or deactivated users stay anonymous even while their token is still unexpired.
        if (user == null || !user.isActive()) return;
        // Role and flags come from the database, but the company id comes from the token claim; a
        // missing claim gives a null company.
        Number company = claims.get("companyId", Number.class);
        String role = user.getRole().name();
        UserPrincipal principal = new UserPrincipal(user.getId(), company != null ? company.longValue() : null,
                user.getEmail(), role, user.isCanViewLedger(), user.isCanViewTaxRefund(), user.isCanViewExpense());
        // Credentials are null because the token has already been checked. The single authority is
        // "ROLE_" plus the enum name, so ADMIN becomes ROLE_ADMIN.
        var auth = new UsernamePasswordAuthenticationToken(principal, null,
                List.of(new SimpleGrantedAuthority("ROLE_" + role)));
        SecurityContextHolder.getContext().setAuthentication(auth);
    }
}
