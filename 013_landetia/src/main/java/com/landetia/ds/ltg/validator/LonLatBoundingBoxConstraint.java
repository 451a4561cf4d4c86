/*
 * Bean Validation annotation for bounding boxes, checked at runtime by LonLatBoundingBoxValidator
 * on types or parameters; when it fails, the message names the four required sides and their
 * ordering rules.
 */
package com.landetia.ds.ltg.validator;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

@Documented
@Constraint(validatedBy = LonLatBoundingBoxValidator.class)
@Target({ElementType.TYPE, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface LonLatBoundingBoxConstraint {
   // Declared as a constant so message() can use it as its compile-time default.
   String BBOX_VALIDATION_DESC = "Invalid bounding box: ensure you have provided 'left', 'bottom', 'right' and 'top' parameters. "
         + "('bottom' should be less than 'top' and 'left' should be different than 'right')";

   String message() default BBOX_VALIDATION_DESC;

   // Bean Validation requires every constraint annotation to declare groups and payload; empty
   // arrays are the usual defaults.
   Class<?>[] groups() default {};

   Class<? extends Payload>[] payload() default {};
}
