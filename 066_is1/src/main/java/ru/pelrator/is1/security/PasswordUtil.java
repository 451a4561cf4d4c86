/*
 * Hashes passwords with BCrypt at cost factor 10, with the salt stored inside the hash, and checks
 * a plain password against such a stored hash.
 */
package ru.pelrator.is1.security;

import jakarta.enterprise.context.ApplicationScoped;

import org.mindrot.jbcrypt.BCrypt;

@ApplicationScoped
public class PasswordUtil {

    public String hashPassword(String plainPassword) {
        return BCrypt.hashpw(plainPassword, BCrypt.gensalt(10));
    }

    public boolean checkPassword(String plainPassword, String hashedPassword) {
        return BCrypt.checkpw(plainPassword, hashedPassword);
    }
}
