/*
 * Looks up users by primary key through the musicBandPU persistence unit.
 */
package ru.pelrator.is1.repository;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.persistence.EntityManager;
import jakarta.persistence.PersistenceContext;

import java.util.Optional;

import ru.pelrator.is1.entity.User;

/**
 * JPA repository for users.
 */
@ApplicationScoped
public class UserRepository {

    @PersistenceContext(unitName = "musicBandPU")
    private EntityManager em;

    public Optional<User> findById(Long id) {
        // A null id returns empty without calling find, which JPA forbids for null keys; an
        // unknown id also yields empty.
        return id == null ? Optional.empty() : Optional.ofNullable(em.find(User.class, id));
    }
}
