package ru.pelrator.is1.security;

import jakarta.inject.Inject;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.annotation.WebFilter;
import jakarta.servlet.http.HttpFilter;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

/**
 * Sets the "userPrincipal" request attribute from a valid "Authorization: Bearer" token. Requests
 * without one go on anonymous; the resources decide what that allows.
 */
@WebFilter("/*")
public class JwtAuthenticationFilter extends HttpFilter {

    @Inject
    private JwtUtil jwtUtil;

    @Override
    protected void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        String header = request.getHeader("Authorization");
        if (header != null && header.startsWith("Bearer ")) {
            String token = header.substring(7).trim();
            if (jwtUtil.validateToken(token)) {
                try {
                    request.setAttribute("userPrincipal", new UserPrincipal(
                            jwtUtil.getUserId(token), jwtUtil.getUsername(token), jwtUtil.getRole(token)));
                } catch (Exception e) {
                    // A signed token without the userId or role claims leaves the request anonymous
                }
            }
        }
        chain.doFilter(request, response);
    }
}
