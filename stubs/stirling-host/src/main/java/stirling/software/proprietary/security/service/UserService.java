package stirling.software.proprietary.security.service;

import java.util.Optional;
import java.util.regex.Pattern;

import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.core.session.SessionInformation;
import org.springframework.security.core.session.SessionRegistry;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import stirling.software.proprietary.security.database.repository.UserRepository;
import stirling.software.proprietary.security.model.User;
import stirling.software.proprietary.security.model.exception.UserLimitExceededException;

/** Stand-in for the host's user management: the members the plug-in calls, over the users table. */
@Service
@RequiredArgsConstructor
public class UserService {

    private static final Pattern USERNAME = Pattern.compile("[\\p{L}\\p{N}._@+-]{3,50}");

    private final UserRepository users;
    private final PasswordEncoder passwords;
    private final SessionRegistry sessions;

    /** The host's user cap; 0 means none. */
    @Value("${host.max-users:0}")
    private int maxUsers;

    public Optional<User> findByUsername(String username) {
        return users.findByUsernameNatural(username);
    }

    public Optional<User> findByUsernameIgnoreCase(String username) {
        return users.findByUsernameIgnoreCase(username);
    }

    public boolean usernameExistsIgnoreCase(String username) {
        return users.existsByUsernameIgnoreCase(username);
    }

    public boolean isUsernameValid(String username) {
        return username != null && USERNAME.matcher(username).matches();
    }

    public boolean isUsernameTakenByOtherUser(String username, Long userId) {
        return users.findByUsernameIgnoreCase(username).filter(u -> !u.getId().equals(userId)).isPresent();
    }

    @Transactional
    public User saveUserCore(SaveUserRequest request) {
        if (maxUsers > 0 && users.count() >= maxUsers) {
            throw new UserLimitExceededException("This server allows at most " + maxUsers + " users");
        }
        User user = new User();
        user.setUsername(request.getUsername());
        user.setPassword(request.getPassword() == null ? null : passwords.encode(request.getPassword()));
        user.setRoleName(request.getRole());
        user.setAuthenticationType(request.getAuthenticationType());
        user.setEnabled(request.isEnabled());
        return users.save(user);
    }

    @Transactional
    public void changeUsername(User user, String username) {
        user.setUsername(username);
        users.save(user);
    }

    @Transactional
    public void changeUserEnabled(User user, boolean enabled) {
        user.setEnabled(enabled);
        users.save(user);
    }

    /** Expires every session the user holds. */
    public void invalidateUserSessions(String username) {
        for (Object principal : sessions.getAllPrincipals()) {
            if (principal instanceof UserDetails details && details.getUsername().equals(username)) {
                sessions.getAllSessions(principal, false).forEach(SessionInformation::expireNow);
            }
        }
    }

    @Transactional
    public void deleteUser(String username) {
        users.findByUsername(username).ifPresent(users::delete);
        invalidateUserSessions(username);
    }
}
