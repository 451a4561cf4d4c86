/*
 * Declares a Bean Validation constraint. Its message, groups and payload members follow the
 * javax.validation contract, and runtime retention lets the validator find it by reflection.
 */
package com.landetia.ds.ltg.validator;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * Checked by LightningFilterValidator, on either a type or a parameter.
 */
@Documented
@Constraint(validatedBy = LightningFilterValidator.class)
@Target({ElementType.TYPE, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface LightningFilterConstraint {
   // Reported with the violation when a filter is rejected; a use of the annotation can override
   // it.
   String message() default "Invalid lightning filter: each amplitude range must be valid";

   Class<?>[] groups() default {};

   Class<? extends Payload>[] payload() default {};
}
