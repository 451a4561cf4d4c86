/*
 * Bean Validation constraint for maps of nodes. The nested Validator checks every entry and adds
 * one violation per bad entry, each with its key in the message, instead of the default message.
 * An entry is bad when its node is null or when the node's id differs from its key.
 */
package com.vallalor.loom.doc.validators;

import com.vallalor.loom.doc.fileformat.Node;

import jakarta.validation.Constraint;
import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Map;
import java.util.Objects;

/**
 * On a map of nodes keyed by node id: every key must be the id of the node it maps to.
 */
@Documented
@Constraint(validatedBy = NodeIdValidator.Validator.class)
@Target({ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface NodeIdValidator {
    String message() default "node map key does not match the id of its node";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    class Validator implements ConstraintValidator<NodeIdValidator, Map<String, ? extends Node>> {
        @Override
        public boolean isValid(Map<String, ? extends Node> nodes, ConstraintValidatorContext context) {
            // A null map passes this constraint.
            if (nodes == null) {
                return true;
            }
            boolean valid = true;
            // The default message is switched off up front, so only the per-entry messages below
            // are reported.
            context.disableDefaultConstraintViolation();
            for (Map.Entry<String, ? extends Node> entry : nodes.entrySet()) {
                // A null node always fails. Objects.equals lets a null key match a null id. Key n1
                // mapped to a node with id n2 gives the message "node map key n1 does not match
                // the id of its node".
                if (entry.getValue() == null || !Objects.equals(entry.getKey(), entry.getValue().getId())) {
                    // The loop keeps going after a failure, so every mismatched entry gets its own
                    // violation.
                    valid = false;
                    context.buildConstraintViolationWithTemplate(
                                   "node map key " + entry.getKey() + " does not match the id of its node")
                           .addConstraintViolation();
                }
            }
            return valid;
        }
    }
}
