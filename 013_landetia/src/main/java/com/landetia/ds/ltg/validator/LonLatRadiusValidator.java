/*
 * Unlike the bounding-box check, a radius must be both set and valid, so an unset radius fails the
 * constraint.
 */
package com.landetia.ds.ltg.validator;

import com.landetia.ds.ltg.dto.LonLatRadius;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class LonLatRadiusValidator implements ConstraintValidator<LonLatRadiusConstraint, LonLatRadius> {
   @Override
   public boolean isValid(LonLatRadius value, ConstraintValidatorContext context) {
      return value.isSet() && value.isValid();
   }
}
