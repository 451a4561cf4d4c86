package com.landetia.ltg.common.calc.grid.entries.util.scalersum;

import java.util.function.Function;
import java.util.function.Predicate;

/**
 * T is the item type fed to a grid entry. S is the scalar that each accepted item yields.
 */
public interface ScalarField<T, S> {
  /**
   * Field name
   */
  String getName();

  /**
   * Function that converts a scalar value to its serialization string
   */
  Function<S, String> getSerializationStringFunction();

  /**
   * The value function
   */
  Function<T, S> getScalerValueFunction();

  /**
   * Function that filters values
   */
  Predicate<T> acceptPredicate();
}
