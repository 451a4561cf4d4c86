package stirling.software.host;

import org.springframework.boot.ApplicationRunner;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;
import org.springframework.security.config.annotation.method.configuration.EnableMethodSecurity;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.core.session.SessionRegistry;
import org.springframework.security.core.session.SessionRegistryImpl;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.crypto.factory.PasswordEncoderFactories;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.access.intercept.AuthorizationFilter;

import stirling.software.common.model.ApplicationProperties;
import stirling.software.common.model.enumeration.Role;
import stirling.software.proprietary.security.database.repository.UserRepository;
import stirling.software.proprietary.security.model.AuthenticationType;
import stirling.software.proprietary.security.scim.ScimTokenFilter;
import stirling.software.proprietary.security.service.SaveUserRequest;
import stirling.software.proprietary.security.service.UserService;

/**
 * Stand-in for the host's security: SCIM routes behind the plug-in's SCIM token filter, every other
 * API route behind HTTP basic sign-in of the host's users, and a first admin account.
 */
@Configuration
@EnableMethodSecurity
public class HostSecurity {

    @Bean
    @Order(1)
    SecurityFilterChain scim(HttpSecurity http, ApplicationProperties properties) throws Exception {
        return http.securityMatcher("/api/v1/scim/**")
                .csrf(csrf -> csrf.disable())
                .sessionManagement(s -> s.sessionCreationPolicy(SessionCreationPolicy.STATELESS))
                .addFilterBefore(new ScimTokenFilter(properties.getSecurity()), AuthorizationFilter.class)
                .authorizeHttpRequests(a -> a.anyRequest().hasAuthority(ScimTokenFilter.AUTHORITY))
                .build();
    }

    @Bean
    @Order(2)
    SecurityFilterChain api(HttpSecurity http, SessionRegistry sessions) throws Exception {
        return http.csrf(csrf -> csrf.disable())
                .authorizeHttpRequests(
                        a ->
                                a.requestMatchers("/api/v1/connected-accounts/callback/**")
                                        .permitAll()
                                        .anyRequest()
                                        .authenticated())
                .httpBasic(basic -> {})
                .sessionManagement(s -> s.maximumSessions(-1).sessionRegistry(sessions))
                .build();
    }

    @Bean
    SessionRegistry sessionRegistry() {
        return new SessionRegistryImpl();
    }

    @Bean
    PasswordEncoder passwordEncoder() {
        return PasswordEncoderFactories.createDelegatingPasswordEncoder();
    }

    /** Users sign in by their natural id, the username. */
    @Bean
    UserDetailsService userDetailsService(UserRepository users) {
        return username ->
                users.findByUsernameNatural(username)
                        .orElseThrow(() -> new UsernameNotFoundException(username));
    }

    /** Creates the configured admin when the host has no users yet. */
    @Bean
    ApplicationRunner firstAdmin(
            UserRepository users,
            UserService userService,
            @Value("${host.admin.username:admin}") String username,
            @Value("${host.admin.password:}") String password) {
        return args -> {
            if (users.count() == 0 && !password.isBlank()) {
                userService.saveUserCore(
                        SaveUserRequest.builder()
                                .username(username)
                                .password(password)
                                .role(Role.ADMIN.getRoleId())
                                .authenticationType(AuthenticationType.WEB)
                                .build());
            }
        };
    }
}
