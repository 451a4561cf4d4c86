/*
 * Accepts a lightning filter when it has no amplitude ranges or every listed range reports itself
 * valid, so a null or empty list passes.
 */
package com.landetia.ds.ltg.validator;

import com.landetia.ds.ltg.dto.AmplitudeRange;
import com.landetia.ds.ltg.dto.LightningFilter;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class LightningFilterValidator implements ConstraintValidator<LightningFilterConstraint, LightningFilter> {
   @Override
   public boolean isValid(LightningFilter value, ConstraintValidatorContext context) {
      boolean result = true;

      if (value.getAmplitudeRanges() != null && !value.getAmplitudeRanges().isEmpty()) {
         for (final AmplitudeRange amp : value.getAmplitudeRanges()) {
            // Once result turns false, && short-circuits and later ranges are no longer asked,
            // though the loop still runs to its end.
            result = result && amp.isValid();
         }
      }

      return result;
   }
}
