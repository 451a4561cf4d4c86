/*
 * The access levels a user account holds: ordinary user or administrator.
 */
package ru.pelrator.is1.entity;

public enum Role {
    USER,
    ADMIN
}
