/*
 * Builds the Spring Security filter chain. Sessions, CSRF, form login and basic login are all off,
 * a JWT filter authenticates each request, and path rules decide which requests need
 * authentication. Failures from the entry point and the access-denied handler become the same JSON
 * body the exception handler uses, chosen by ErrorCode.
 */
package dalmelia.cexport.global.security;

import dalmelia.cexport.global.error.ErrorCode;
import dalmelia.cexport.global.error.GlobalExceptionHandler;
import dalmelia.cexport.global.jwt.JwtProvider;
import dalmelia.cexport.repository.UserRepository;

import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.MediaType;
import org.springframework.security.config.annotation.method.configuration.EnableMethodSecurity;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configurers.AbstractHttpConfigurer;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;

/**
 * 무상태 JWT 인증. 설치(setup)·로그인·토큰 재발급·비밀번호 찾기·접속 안내·인증서 배포·관세사 브리지
 * (자체 X-Agent-Token)·API 문서·정적 파일은 열려 있고, 나머지 /api 는 로그인 토큰이 필요하다.
 * 인증 실패는 401(COM003), 권한 부족은 403(COM004) 을 오류 응답 형식으로 돌려준다.
 */
@Configuration
@EnableMethodSecurity
public class SecurityConfig {

    private static final String[] PUBLIC = {
            "/api/setup/**",
            "/api/v1/auth/login", "/api/v1/auth/refresh", "/api/v1/auth/license-recheck",
            "/api/v1/auth/password/**",
            "/api/system/**", "/cert/**",
            "/api/customs-sync/bridge/**",
            "/swagger-ui/**", "/swagger-ui.html", "/v3/api-docs/**",
            "/error"
    };

    @Bean
    public PasswordEncoder passwordEncoder() {
        // Uses BCrypt with the library's default strength.
        return new BCryptPasswordEncoder();
    }

    @Bean
    public SecurityFilterChain securityFilterChain(HttpSecurity http, JwtProvider jwtProvider,
                                                   UserRepository userRepository, ObjectMapper objectMapper)
            throws Exception {
        http.csrf(AbstractHttpConfigurer::disable)
                .httpBasic(AbstractHttpConfigurer::disable)
                .formLogin(AbstractHttpConfigurer::disable)
                .logout(AbstractHttpConfigurer::disable)
                .sessionManagement(s -> s.sessionCreationPolicy(SessionCreationPolicy.STATELESS))
                .authorizeHttpRequests(a -> a
                        .requestMatchers(PUBLIC).permitAll()
                        .requestMatchers("/api/**").authenticated()
                        .anyRequest().permitAll())
                .exceptionHandling(e -> e
                        .authenticationEntryPoint((req, res, ex) -> write(res, objectMapper, ErrorCode.UNAUTHORIZED))
                        .accessDeniedHandler((req, res, ex) -> write(res, objectMapper, ErrorCode.FORBIDDEN)))
                .addFilterBefore(new JwtAuthenticationFilter(jwtProvider, userRepository),
                        UsernamePasswordAuthenticationFilter.class);
        return http.build();
    }

    /**
     * Writes straight to the servlet response because these handlers run inside the filter chain,
     * outside controller exception handling; for example, UNAUTHORIZED yields its own status
     * together with its code and message.
     */
    private static void write(HttpServletResponse res, ObjectMapper om, ErrorCode code) throws IOException {
        res.setStatus(code.getStatus().value());
        res.setContentType(MediaType.APPLICATION_JSON_VALUE);
        // Declares UTF-8 so that clients decode the Korean error messages correctly.
        res.setCharacterEncoding("UTF-8");
        om.writeValue(res.getOutputStream(), GlobalExceptionHandler.ErrorResponse.of(code, code.getMessage()));
    }
}
