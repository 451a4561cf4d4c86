/*
 * Serves the SCIM 2.0 Users resource, letting a provisioning client list, read, create, replace,
 * patch and deactivate or delete users as plain JSON maps, provided the token filter granted
 * ROLE_SCIM. Reads go through find, which hides internal API users, and writes to existing users
 * go through findModifiable, which also refuses admins. Replace, patch and soft delete pass their
 * changes to apply, which handles only userName and active. toScim builds every user response, and
 * two exception handlers turn rejections into SCIM error bodies.
 */
package stirling.software.proprietary.security.scim;

import io.swagger.v3.oas.annotations.Hidden;

import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.context.annotation.Profile;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ResponseStatusException;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;

import stirling.software.common.model.ApplicationProperties;
import stirling.software.common.model.enumeration.Role;
import stirling.software.proprietary.security.config.EnterpriseEndpoint;
import stirling.software.proprietary.security.database.repository.UserRepository;
import stirling.software.proprietary.security.model.AuthenticationType;
import stirling.software.proprietary.security.model.User;
import stirling.software.proprietary.security.model.exception.UserLimitExceededException;
import stirling.software.proprietary.security.service.SaveUserRequest;
import stirling.software.proprietary.security.service.UserService;

@Slf4j
@Hidden
@EnterpriseEndpoint
@Profile("!saas")
@RestController
@RequestMapping("/api/v1/scim/v2/Users")
@RequiredArgsConstructor
@PreAuthorize("hasAuthority('" + ScimTokenFilter.AUTHORITY + "')")
public class ScimUserController {

    private static final String USER = "urn:ietf:params:scim:schemas:core:2.0:User";
    private static final String LIST = "urn:ietf:params:scim:api:messages:2.0:ListResponse";
    private static final String ERROR = "urn:ietf:params:scim:api:messages:2.0:Error";
    /**
     * Only the exact form userName eq "value" is accepted, with single spaces and no quote inside
     * the value. The letters match in any case, so USERNAME EQ "bob" works, but a double space
     * gives 400.
     */
    private static final Pattern FILTER =
            Pattern.compile("userName eq \"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

    private final UserService userService;
    private final UserRepository userRepository;
    private final ApplicationProperties.Security security;

    @GetMapping
    public Map<String, Object> list(
            @RequestParam(required = false) String filter,
            @RequestParam(defaultValue = "1") int startIndex,
            @RequestParam(defaultValue = "100") int count) {
        List<User> users;
        if (filter == null) {
            users = userRepository.findAll();
        } else {
            Matcher m = FILTER.matcher(filter.trim());
            if (!m.matches()) {
                throw new ResponseStatusException(HttpStatus.BAD_REQUEST, "Unsupported filter");
            }
            users = userService.findByUsernameIgnoreCase(m.group(1)).stream().toList();
        }
        // Internal API users are dropped before paging, so totalResults counts only users SCIM may
        // see.
        users = users.stream().filter(u -> !hasRole(u, Role.INTERNAL_API_USER)).toList();
        // startIndex is 1-based, values below 1 act as 1, and a negative count acts as 0. With 5
        // visible users, startIndex=3 and count=2 skip 2 and return users 3 and 4, while
        // totalResults stays 5.
        List<Map<String, Object>> page =
                users.stream()
                        .skip(Math.max(startIndex, 1) - 1L)
                        .limit(Math.max(count, 0))
                        .map(this::toScim)
                        .toList();
        return Map.of(
                "schemas", List.of(LIST),
                "totalResults", users.size(),
                "startIndex", Math.max(startIndex, 1),
                "itemsPerPage", page.size(),
                "Resources", page);
    }

    @GetMapping("/{id}")
    public Map<String, Object> get(@PathVariable long id) {
        return toScim(find(id));
    }

    @PostMapping
    public ResponseEntity<Map<String, Object>> create(@RequestBody Map<String, Object> body)
            throws Exception {
        // attr matches keys ignoring case, so UserName or username also work; a non-string or
        // blank value is rejected.
        if (!(attr(body, "userName") instanceof String userName) || userName.isBlank()) {
            throw new ResponseStatusException(HttpStatus.BAD_REQUEST, "userName is required");
        }
        // The duplicate check runs before the validity check, so an existing name returns 409 even
        // if it is also invalid.
        if (userService.usernameExistsIgnoreCase(userName)) {
            throw new ResponseStatusException(HttpStatus.CONFLICT, "userName already exists");
        }
        if (!userService.isUsernameValid(userName)) {
            throw new ResponseStatusException(HttpStatus.BAD_REQUEST, "Invalid userName");
        }
        User user =
                userService.saveUserCore(
                        SaveUserRequest.builder()
                                .username(userName)
                                .authenticationType(
                                        Boolean.TRUE.equals(security.getSaml2().getEnabled())
                                                ? AuthenticationType.SAML2
                                                : AuthenticationType.OAUTH2)
                                .enabled(
                                        !"false"
                                                .equalsIgnoreCase(
                                                        String.valueOf(attr(body, "active"))))
                                .build());
        log.info("SCIM created user {}", userName);
        return ResponseEntity.created(location(user)).body(toScim(user));
    }

    @PutMapping("/{id}")
    @Transactional(rollbackFor = Exception.class)
    public Map<String, Object> replace(
            @PathVariable long id, @RequestBody Map<String, Object> body) throws Exception {
        // Only userName and active are read from the body; any other attributes in it have no
        // effect.
        return toScim(apply(findModifiable(id), body));
    }

    @PatchMapping("/{id}")
    @Transactional(rollbackFor = Exception.class)
    public Map<String, Object> patch(
            @PathVariable long id, @RequestBody Map<String, Object> body) throws Exception {
        User user = findModifiable(id);
        // A missing, non-list or empty Operations value gives 400 before any change.
        if (!(attr(body, "Operations") instanceof List<?> ops) || ops.isEmpty()) {
            throw new ResponseStatusException(HttpStatus.BAD_REQUEST, "Operations is required");
        }
        // Operations run in order against the same user, so a later op sees the effects of earlier
        // ones.
        for (Object raw : ops) {
            Map<?, ?> op = (Map<?, ?>) raw;
            Object path = op.get("path");
            // The op name is matched ignoring case, so Replace and REPLACE are accepted.
            String type = String.valueOf(op.get("op")).toLowerCase(Locale.ROOT);
            if (!Set.of("add", "replace", "remove").contains(type)) {
                throw new ResponseStatusException(HttpStatus.BAD_REQUEST, "Unsupported op");
            }
            if (type.equals("remove")) {
                // Removing userName or active, or a remove without a path, is refused; removing
                // any other path is accepted and changes nothing.
                if (path == null || Set.of("username", "active").contains(lower(path))) {
                    throw new ResponseStatusException(
                            HttpStatus.BAD_REQUEST, "userName and active cannot be removed");
                }
                continue;
            }
            // With a path, the value is wrapped as a one-entry map under that path, so {op:
            // replace, path: active, value: false} becomes apply(user, {active: false}). Without a
            // path, the value itself must be a map of attributes, and a null value leaves the user
            // unchanged.
            user =
                    apply(
                            user,
                            path == null
                                    ? (Map<?, ?>) op.get("value")
                                    : Collections.singletonMap(path, op.get("value")));
        }
        return toScim(user);
    }

    @DeleteMapping("/{id}")
    public ResponseEntity<Void> delete(@PathVariable long id) throws Exception {
        User user = findModifiable(id);
        // Depending on the scimDeleteRemovesUser setting, the user is removed outright or only
        // deactivated through apply, which also ends their sessions. Both paths answer 204.
        if (security.isScimDeleteRemovesUser()) {
            userService.deleteUser(user.getUsername());
            log.info("SCIM deleted user {}", user.getUsername());
        } else {
            apply(user, Map.of("active", false));
        }
        return ResponseEntity.noContent().build();
    }

    @ExceptionHandler(ResponseStatusException.class)
    public ResponseEntity<Map<String, Object>> error(ResponseStatusException e) {
        // Builds the SCIM error body, with the HTTP status as a string such as "404" and the
        // exception's reason as the detail.
        return ResponseEntity.status(e.getStatusCode())
                .body(
                        Map.of(
                                "schemas",
                                List.of(ERROR),
                                "status",
                                String.valueOf(e.getStatusCode().value()),
                                "detail",
                                String.valueOf(e.getReason())));
    }

    @ExceptionHandler({UserLimitExceededException.class, IllegalArgumentException.class})
    public ResponseEntity<Map<String, Object>> rejected(RuntimeException e) {
        // Exceeding the user limit becomes 403 and an IllegalArgumentException becomes 400, each
        // with its message as the detail, formatted by error.
        HttpStatus status =
                e instanceof UserLimitExceededException
                        ? HttpStatus.FORBIDDEN
                        : HttpStatus.BAD_REQUEST;
        return error(new ResponseStatusException(status, e.getMessage()));
    }

    private User apply(User user, Map<?, ?> attrs) throws Exception {
        // A null map comes from a patch operation that has neither a path nor a value, and changes
        // nothing.
        if (attrs == null) {
            return user;
        }
        Object userName = attr(attrs, "userName");
        // The comparison is case-sensitive, so changing only the letter case of a name still goes
        // through the rename, after checking that no other user holds the name.
        if (userName != null && !userName.toString().equals(user.getUsername())) {
            if (userService.isUsernameTakenByOtherUser(userName.toString(), user.getId())) {
                throw new ResponseStatusException(HttpStatus.CONFLICT, "userName already exists");
            }
            log.info("SCIM renamed user {} to {}", user.getUsername(), userName);
            userService.changeUsername(user, userName.toString());
        }
        Object active = attr(attrs, "active");
        // Boolean.parseBoolean treats only "true" in any case as true, so an active of yes or 1
        // disables the user; a missing active keeps the current state.
        boolean enable = active == null ? user.isEnabled() : Boolean.parseBoolean(active.toString());
        // Nothing is written when the state is unchanged; disabling also calls
        // invalidateUserSessions for the user's current name.
        if (enable != user.isEnabled()) {
            userService.changeUserEnabled(user, enable);
            if (!enable) {
                userService.invalidateUserSessions(user.getUsername());
            }
            log.info("SCIM set user {} active={}", user.getUsername(), enable);
        }
        return user;
    }

    private User find(long id) {
        // Internal API users get the same 404 as a missing id, so SCIM cannot tell that they
        // exist.
        return userRepository
                .findById(id)
                .filter(u -> !hasRole(u, Role.INTERNAL_API_USER))
                .orElseThrow(
                        () -> new ResponseStatusException(HttpStatus.NOT_FOUND, "User not found"));
    }

    private User findModifiable(long id) {
        User user = find(id);
        // Admins can be read but not renamed, deactivated or deleted through SCIM; such requests
        // get 403.
        if (hasRole(user, Role.ADMIN)) {
            throw new ResponseStatusException(HttpStatus.FORBIDDEN, "SCIM cannot modify admins");
        }
        return user;
    }

    private static Object attr(Map<?, ?> m, String name) {
        // Returns the value of the first key whose text equals the name ignoring case, or null
        // when no key matches.
        return m.entrySet().stream()
                .filter(e -> name.equalsIgnoreCase(String.valueOf(e.getKey())))
                .findFirst()
                .map(Map.Entry::getValue)
                .orElse(null);
    }

    private static String lower(Object value) {
        return String.valueOf(value).toLowerCase(Locale.ROOT);
    }

    private static URI location(User user) {
        // Builds an absolute URL from the current request's context path. For example, id 42 under
        // context path /app gives the scheme, host and port followed by
        // /app/api/v1/scim/v2/Users/42.
        return ServletUriComponentsBuilder.fromCurrentContextPath()
                .path("/api/v1/scim/v2/Users/{id}")
                .buildAndExpand(user.getId())
                .toUri();
    }

    private static boolean hasRole(User user, Role role) {
        return user.getAuthorities().stream()
                .anyMatch(a -> role.getRoleId().equals(a.getAuthority()));
    }

    private Map<String, Object> toScim(User user) {
        // The id is sent as a string; Map.of throws on null values, so the user must have a
        // username.
        return Map.of(
                "schemas", List.of(USER),
                "id", String.valueOf(user.getId()),
                "userName", user.getUsername(),
                "active", user.isEnabled(),
                "meta", Map.of("resourceType", "User", "location", location(user).toString()));
    }
}
