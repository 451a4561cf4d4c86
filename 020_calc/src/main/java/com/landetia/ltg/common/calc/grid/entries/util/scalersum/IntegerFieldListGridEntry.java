/*
 * Sums integer values per field for the items a grid entry receives, keeping one running int total
 * per field, and reports each total as a string in field-list order.
 */
package com.landetia.ltg.common.calc.grid.entries.util.scalersum;

import com.landetia.ltg.common.calc.grid.entries.GridEntry;

import java.util.LinkedList;
import java.util.List;

public final class IntegerFieldListGridEntry<T> implements GridEntry<T> {
  private final List<IntegerScalarField<T>> fieldList;
  private final int[] values;

  public static <T> IntegerFieldListGridEntry<T> of(List<IntegerScalarField<T>> fieldList) {
    return new IntegerFieldListGridEntry<>(fieldList);
  }

  private IntegerFieldListGridEntry(List<IntegerScalarField<T>> fieldList) {
    this.fieldList = fieldList;
    values = new int[fieldList.size()];
  }

  @Override
  public void accept(T t) {
    // Index i follows the list order, so values[i] always belongs to the i-th field, even when
    // that field's predicate rejects t; int addition wraps silently on overflow.
    int i = 0;
    for (IntegerScalarField<T> scalarField : fieldList) {
      if (scalarField.acceptPredicate().test(t)) {
        values[i] += scalarField.getScalerValueFunction().apply(t);
      }
      i++;
    }
  }

  @Override
  public List<String> getFieldValues() {
    List<String> out = new LinkedList<>();
    int i = 0;
    for (IntegerScalarField<T> scalarField : fieldList) {
      out.add(scalarField.getSerializationStringFunction().apply(values[i++]));
    }
    return out;
  }
}
