/*
 * Maps the users table: a unique user name, a password hash and a role stored by enum name. The
 * shown class exposes only the id and the user name.
 */
package ru.pelrator.is1.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

/**
 * An account: user name, bcrypt password hash (see PasswordUtil) and role.
 */
@Entity
@Table(name = "users")
public class User {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * The unique constraint is what lets the test's INSERT … ON CONFLICT (username) reuse an
     * existing row.
     */
    @Column(nullable = false, unique = true)
    private String username;

    @Column(name = "password_hash", nullable = false)
    private String passwordHash;

    @Enumerated(EnumType.STRING)
    @Column(nullable = false)
    private Role role;

    public Long getId() { return id; }

    public String getUsername() { return username; }
}
