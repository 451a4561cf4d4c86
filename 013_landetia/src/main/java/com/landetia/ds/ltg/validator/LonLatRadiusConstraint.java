/*
 * Declares a Bean Validation constraint for location input. Runtime retention lets
 * LonLatRadiusValidator be found by reflection, and the three members follow the javax.validation
 * contract.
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
 * Checked by LonLatRadiusValidator, on either a type or a parameter.
 */
@Documented
@Constraint(validatedBy = LonLatRadiusValidator.class)
@Target({ElementType.TYPE, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface LonLatRadiusConstraint {
   // Reported with the violation when the location is rejected; a use of the annotation may
   // override it.
   String message() default "Invalid location: ensure you have provided valid longitude, latitude and radius parameters";

   Class<?>[] groups() default {};

   Class<? extends Payload>[] payload() default {};
}
