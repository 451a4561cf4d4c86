/*
 * Specialises scalar fields to Integer values, serialising each summed value with toString, so 7
 * prints as "7".
 */
package com.landetia.ltg.common.calc.grid.entries.util.scalersum;

import java.util.function.Function;

import org.immutables.value.Value;

@Value.Immutable
public interface IntegerScalarField<T> extends ScalarField<T, Integer> {
  @Override
  default Function<Integer, String> getSerializationStringFunction() {
    return Object::toString;
  }
}
