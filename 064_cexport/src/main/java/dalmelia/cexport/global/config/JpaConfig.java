/*
 * Enables JPA auditing and repository scanning in two packages. It also supplies the auditor name
 * for audited entities, taken from the current Spring Security authentication.
 */
package dalmelia.cexport.global.config;

import dalmelia.cexport.global.security.UserPrincipal;

import java.util.Optional;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.domain.AuditorAware;
import org.springframework.data.jpa.repository.config.EnableJpaAuditing;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;

@Configuration
@EnableJpaAuditing(auditorAwareRef = "auditorAware")
@EnableJpaRepositories(basePackages = {"dalmelia.cexport.repository", "dalmelia.cexport.domain"})
public class JpaConfig {

    private static final int AUDITOR_MAX_LEN = 50;

    // Null or blank names become "system", and longer names are cut to 50 characters, so a 60-char
    // email keeps its first 50.
    private static String safeAuditor(String value) {
        if (value == null || value.isBlank()) {
            return "system";
        }
        return value.length() > AUDITOR_MAX_LEN ? value.substring(0, AUDITOR_MAX_LEN) : value;
    }

    @Bean
    public AuditorAware<String> auditorAware() {
        return () -> {
            Authentication auth = SecurityContextHolder.getContext().getAuthentication();
            // No authentication, an unauthenticated one, or the default anonymous principal are
            // all recorded as "system".
            if (auth == null || !auth.isAuthenticated() || "anonymousUser".equals(auth.getPrincipal())) {
                return Optional.of("system");
            }

            // A UserPrincipal gives its email and other UserDetails give their username. Any other
            // principal falls back to the authentication's name, and all three pass through
            // safeAuditor.
            Object principal = auth.getPrincipal();
            if (principal instanceof UserPrincipal userPrincipal) {
                return Optional.of(safeAuditor(userPrincipal.getEmail()));
            }
            if (principal instanceof UserDetails userDetails) {
                return Optional.of(safeAuditor(userDetails.getUsername()));
            }
            return Optional.of(safeAuditor(auth.getName()));
        };
    }
}
