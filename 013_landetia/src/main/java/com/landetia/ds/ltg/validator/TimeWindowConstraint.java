/*
 * Declares a Bean Validation constraint for a time window. It has runtime retention and the
 * message, groups and payload members the javax.validation contract requires.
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
 * Checked by TimeWindowValidator, on either a type or a parameter.
 */
@Documented
@Constraint(validatedBy = TimeWindowValidator.class)
@Target({ElementType.TYPE, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface TimeWindowConstraint {
   // Reported with the violation when the window is rejected; a use of the annotation may replace
   // it.
   String message() default "Invalid time window: ensure you have provided 'start' and 'end' parameters ('start' should be before 'end')";

   Class<?>[] groups() default {};

   Class<? extends Payload>[] payload() default {};
}
