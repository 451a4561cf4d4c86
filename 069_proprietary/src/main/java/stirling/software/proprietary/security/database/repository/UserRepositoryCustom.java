package stirling.software.proprietary.security.database.repository;

import java.util.Optional;

import stirling.software.proprietary.security.model.User;

/**
 * Repository fragment whose implementation supplies the lookup through Hibernate's natural-id
 * support.
 */
public interface UserRepositoryCustom {

    // Looks up a user by the entity's natural id (the username).
    Optional<User> findByUsernameNatural(String username);
}
