/*
 * Exception for a flow document that fails bean validation, keeping the violations and a message
 * built from them.
 */
package com.vallalor.loom.doc.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;

import jakarta.validation.ConstraintViolation;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

/**
 * A flow document that fails bean validation; carries every constraint violation found.
 */
public class InvalidLoomDocException extends MaestroDocumentException {
    private final Set<ConstraintViolation<?>> constraintViolations;

    public InvalidLoomDocException(@Nonnull ServerStatusInfo serverStatusInfo,
                                   Set<? extends ConstraintViolation<?>> constraintViolations) {
        super(serverStatusInfo, describe(constraintViolations));
        // A copy wrapped read-only, so later changes to the caller's set do not reach this
        // exception.
        this.constraintViolations = Collections.unmodifiableSet(new LinkedHashSet<>(constraintViolations));
    }

    public Set<ConstraintViolation<?>> getConstraintViolations() {
        return constraintViolations;
    }

    /**
     * Builds "path message" parts, sorted so the text does not depend on set order, joined with ";
     * ". An empty set gives "".
     */
    private static String describe(Set<? extends ConstraintViolation<?>> violations) {
        return violations.stream()
                         .map(v -> v.getPropertyPath() + " " + v.getMessage())
                         .sorted()
                         .collect(Collectors.joining("; "));
    }
}
