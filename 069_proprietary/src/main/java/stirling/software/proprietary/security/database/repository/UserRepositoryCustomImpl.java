/*
 * Looks up a User by its Hibernate natural id, the username, by unwrapping the JPA EntityManager
 * to a Hibernate Session inside a read-only transaction, and returns an empty Optional when no row
 * matches.
 */
package stirling.software.proprietary.security.database.repository;

import jakarta.persistence.EntityManager;
import jakarta.persistence.PersistenceContext;

import java.util.Optional;

import org.hibernate.KeyType;
import org.hibernate.Session;
import org.springframework.transaction.annotation.Transactional;

import stirling.software.proprietary.security.model.User;

class UserRepositoryCustomImpl implements UserRepositoryCustom {

    @PersistenceContext private EntityManager entityManager;

    @Override
    @Transactional(readOnly = true)
    public Optional<User> findByUsernameNatural(String username) {
        Session session = entityManager.unwrap(Session.class);
        return Optional.ofNullable(session.find(User.class, username, KeyType.NATURAL));
    }
}
