/*
 * Unchecked exception that carries a set of field violations and the name of the validated class,
 * which ValidationExceptionHandler turns into a 400 response.
 */
package com.cyralor.onerx.common.exception.model;

import com.cyralor.onerx.model.validation.ValidationFieldError;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

public class ValidationErrorException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final HashSet<ValidationFieldError> violations;
    private final String className;

    public ValidationErrorException(Set<ValidationFieldError> violations, String className) {
        this.className = className;
        // The set is copied, so later changes to the caller's set do not leak in, and a null set
        // becomes an empty one.
        this.violations = (violations == null) ? new HashSet<>() : new HashSet<>(violations);
    }

    public ValidationErrorException(String message, Set<ValidationFieldError> violations, String className) {
        super(message);
        this.className = className;
        this.violations = (violations == null) ? new HashSet<>() : new HashSet<>(violations);
    }

    public Set<ValidationFieldError> getViolations() {
        return violations;
    }

    @Override
    public String toString() {
        // Joins the entries as field: message, separated by commas; null entries print as null,
        // and an empty set yields an empty string.
        return violations.stream()
                .map(cv -> cv == null ? "null" : cv.getFieldName() + ": " + cv.getMessage())
                .collect(Collectors.joining(", "));
    }

    public String getClassName() {
        return className;
    }

}
