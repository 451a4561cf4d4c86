package ru.pelrator.is1.security;

import ru.pelrator.is1.entity.Role;

/**
 * The caller of a request, as its JWT names it. Stored in the "userPrincipal" request attribute.
 */
public class UserPrincipal {
    private final Long userId;
    private final String username;
    private final Role role;

    public UserPrincipal(Long userId, String username, Role role) {
        this.userId = userId;
        this.username = username;
        this.role = role;
    }

    public Long getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public boolean isAdmin() {
        return role == Role.ADMIN;
    }
}
