/*
 * The two outcomes an import operation is recorded with: success or failure.
 */
package ru.pelrator.is1.entity;

public enum ImportStatus {
    SUCCESS,
    FAILED
}
