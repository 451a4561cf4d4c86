/*
 * Holds no state and needs no initialization; the decision rests wholly on TimeWindow, with no
 * separate unset case like the location validators have.
 */
package com.landetia.ds.ltg.validator;

import com.landetia.ds.ltg.dto.TimeWindow;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

/**
 * Implements {@link TimeWindowConstraint} by delegating to {@link TimeWindow#isValid()}.
 */
public class TimeWindowValidator implements ConstraintValidator<TimeWindowConstraint, TimeWindow> {
   @Override
   public boolean isValid(TimeWindow value, ConstraintValidatorContext context) {
      return value.isValid();
   }
}
