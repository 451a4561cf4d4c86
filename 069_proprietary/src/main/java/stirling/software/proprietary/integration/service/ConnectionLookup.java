/*
 * Loads a stored integration connection's settings for the acting user and overlays per-use option
 * values on them. load first resolves the user, from an explicit username or else the security
 * context, then parses the connectionId option. It rejects the record unless the type matches, the
 * user may use it, and it is enabled. The stored JSON config becomes an ordered map, and each
 * non-blank per-use option replaces or adds its key. Every failure surfaces as an
 * IllegalArgumentException whose message names the label.
 */
package stirling.software.proprietary.integration.service;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import lombok.RequiredArgsConstructor;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import stirling.software.proprietary.access.model.ResourceType;
import stirling.software.proprietary.access.service.OwnershipService;
import stirling.software.proprietary.integration.model.IntegrationConfig;
import stirling.software.proprietary.integration.model.IntegrationType;
import stirling.software.proprietary.integration.repository.IntegrationConfigRepository;
import stirling.software.proprietary.security.model.User;
import stirling.software.proprietary.security.service.UserService;

import tools.jackson.core.type.TypeReference;
import tools.jackson.databind.ObjectMapper;

/** Resolves integration connections for tool execution under running-user visibility. */
@Service
@Transactional(readOnly = true)
@RequiredArgsConstructor
public class ConnectionLookup {

    /**
     * One shared mapper, used only to read connection config JSON.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    private final IntegrationConfigRepository connections;
    private final OwnershipService ownership;
    private final UserService userService;

    public Map<String, Object> load(
            Map<String, Object> options,
            IntegrationType expectedType,
            String label,
            Set<String> perUseKeys,
            String runningUsername) {
        User user = actingUser(runningUsername);
        long id = connectionId(options, label);
        // A missing id, a type mismatch and a denied or null user all give the same message, so
        // callers cannot tell which check failed.
        IntegrationConfig connection =
                connections
                        .findById(id)
                        .filter(cfg -> cfg.getIntegrationType() == expectedType)
                        .filter(cfg -> usableBy(user, cfg))
                        .orElseThrow(
                                () ->
                                        new IllegalArgumentException(
                                                "unknown or inaccessible " + label + " connection"));
        if (!connection.isEnabled()) {
            throw new IllegalArgumentException(label + " connection is disabled");
        }
        // Copying is needed because config may return the immutable Map.of(); insertion order
        // keeps stored keys first and appends new per-use keys.
        java.util.Map<String, Object> merged = new java.util.LinkedHashMap<>(config(connection, label));
        for (String key : perUseKeys) {
            Object value = options.get(key);
            // Null or blank options keep the stored value: with stored {folder: a}, an option
            // folder "" leaves a, while folder b yields b; option keys outside perUseKeys are
            // ignored.
            if (value != null && !value.toString().isBlank()) {
                merged.put(key, value);
            }
        }
        return merged;
    }

    /**
     * An unknown explicit username yields null rather than falling back to the security context,
     * and load then reports the connection as inaccessible.
     */
    public User actingUser(String runningUsername) {
        return runningUsername != null
                ? userService.findByUsername(runningUsername).orElse(null)
                : currentUser();
    }

    private User currentUser() {
        Authentication auth = SecurityContextHolder.getContext().getAuthentication();
        if (auth == null || !auth.isAuthenticated()) {
            return null;
        }
        Object principal = auth.getPrincipal();
        if (principal instanceof User user) {
            return user;
        }
        if (principal instanceof UserDetails details) {
            return userService.findByUsername(details.getUsername()).orElse(null);
        }
        // The anonymous principal string counts as no user.
        if (principal instanceof String username && !"anonymousUser".equals(username)) {
            return userService.findByUsername(username).orElse(null);
        }
        return null;
    }

    private boolean usableBy(User user, IntegrationConfig connection) {
        return user != null
                && ownership.canUse(ResourceType.INTEGRATION_CONFIG, connection, user);
    }

    /**
     * A Number is narrowed with longValue, so 7.9 becomes 7; a string is trimmed first, so " 42 "
     * becomes 42.
     */
    private static long connectionId(Map<String, Object> options, String label) {
        Object reference = options.get("connectionId");
        if (reference == null || reference.toString().isBlank()) {
            throw new IllegalArgumentException(
                    "choose your connected account or a " + label + " connection");
        }
        if (reference instanceof Number number) {
            return number.longValue();
        }
        try {
            return Long.parseLong(reference.toString().trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(
                    "'connectionId' is not a valid connection reference: " + reference);
        }
    }

    private static Map<String, Object> config(IntegrationConfig connection, String label) {
        String json = connection.getConfig();
        if (json == null || json.isBlank()) {
            return Map.of();
        }
        try {
            // The anonymous TypeReference keeps the generic type, so the result is a LinkedHashMap
            // in JSON key order; any parse failure is rethrown with the connection name.
            return OBJECT_MAPPER.readValue(json, new TypeReference<LinkedHashMap<String, Object>>() {});
        } catch (Exception e) {
            throw new IllegalArgumentException(
                    label + " connection '" + connection.getName() + "' has unreadable config", e);
        }
    }
}
