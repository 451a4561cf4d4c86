/*
 * Treats an unset bounding box as valid, so the box is optional; only a box that is set must also
 * pass its own validity check.
 */
package com.landetia.ds.ltg.validator;

import com.landetia.ds.ltg.dto.LonLatBoundingBox;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class LonLatBoundingBoxValidator implements ConstraintValidator<LonLatBoundingBoxConstraint, LonLatBoundingBox> {
   @Override
   public boolean isValid(LonLatBoundingBox value, ConstraintValidatorContext context) {
      return !value.isSet() || value.isValid();
   }
}
