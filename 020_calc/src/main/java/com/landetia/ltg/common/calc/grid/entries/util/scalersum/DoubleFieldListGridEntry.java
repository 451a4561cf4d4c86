/*
 * Sums a value per scalar field over the events each field's predicate accepts, then formats each
 * sum with that field's own formatter.
 */
package com.landetia.ltg.common.calc.grid.entries.util.scalersum;

import com.landetia.ltg.common.calc.grid.entries.GridEntry;

import java.util.LinkedList;
import java.util.List;

public final class DoubleFieldListGridEntry<T> implements GridEntry<T> {

    public static <T> DoubleFieldListGridEntry<T> of(List<DoubleScalarField<T>> fieldList) {
        return new DoubleFieldListGridEntry<T>(fieldList);
    }

    private final List<DoubleScalarField<T>> fieldList;

    /**
     * Sums indexed like fieldList, starting at 0.0.
     */
    private final double[] values;

    private DoubleFieldListGridEntry(List<DoubleScalarField<T>> fieldList) {
        this.fieldList = fieldList;
        values = new double[fieldList.size()];
    }

    @Override
    public void accept(T t) {
        int i = 0;
        for (DoubleScalarField<T> sfl : fieldList) {
            if (sfl.acceptPredicate().test(t)) {
                values[i] += sfl.getScalerValueFunction()
                        .apply(t);
            }
            // Advances for every field, even rejected ones, so each sum stays aligned with its
            // field.
            i++;
        }
    }

    @Override
    public List<String> getFieldValues() {
        final List<String> out = new LinkedList<String>();
        int i = 0;
        for (DoubleScalarField<T> sfl : fieldList) {
            // A field that accepted no event prints its zero sum.
            out.add(sfl.getSerializationStringFunction()
                    .apply(values[i++]));
        }
        return out;
    }

}
