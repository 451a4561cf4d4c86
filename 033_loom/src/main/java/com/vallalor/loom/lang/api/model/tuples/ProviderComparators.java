/*
 * Builds ProviderComparator instances that compare one tuple member across two column providers at
 * given rows. Each is chosen from a TupleMemberDef's type, direction and collation.
 * fromTupleElements yields one comparator per member in member order, matching the column indexes
 * SimpleTupleAdaptor.compare walks. Each comparator casts the providers to the concrete class for
 * its type and reads values directly, with no null handling, so callers deal with null rows first.
 */
package com.vallalor.loom.lang.api.model.tuples;

import com.vallalor.loom.common.CollationBasedComparator;
import com.vallalor.loom.lang.api.model.providers.AbstractColumnProvider;
import com.vallalor.loom.lang.api.model.providers.BoolColumnProvider;
import com.vallalor.loom.lang.api.model.providers.DoubleColumnProvider;
import com.vallalor.loom.lang.api.model.providers.LongColumnProvider;
import com.vallalor.loom.lang.api.model.providers.StringColumnProvider;

import java.util.Comparator;
import java.util.List;

/**
 * static / utility methods to create column provider comparators.
 */
public class ProviderComparators {
    public static ProviderComparator[] fromTupleElements(List<? extends TupleMemberDef> elements) {
        ProviderComparator[] retVal = new ProviderComparator[elements.size()];
        for (int i = 0; i < retVal.length; i++) {
            retVal[i] = fromTupleElement(elements.get(i));
        }
        return retVal;
    }

    /**
     * Str and Localstr use a collation comparator, and Int, Localint, Date and Datetime all
     * compare as longs. A type outside the switch trips the assert, or returns null with
     * assertions off.
     */
    public static ProviderComparator fromTupleElement(TupleMemberDef element) {
        switch (element.type) {
            case Str:
            case Localstr:
                return new StringCompareWrapper(element.ascending, new CollationBasedComparator(element.collation));
            case Bool:
                return element.ascending ? ProviderComparators::boolCompare : ProviderComparators::boolCompareDesc;
            case Int:
            case Localint:
            case Date:
            case Datetime:
                return element.ascending ? ProviderComparators::longCompare : ProviderComparators::longCompareDesc;
            case Real:
            case Localreal:
                return element.ascending ? ProviderComparators::doubleCompare : ProviderComparators::doubleCompareDesc;
            default:
                assert (false);
        }
        return null;
    }

    /**
     * Boolean.compare orders false before true, so ascending gives false, then true.
     */
    public static int boolCompare(AbstractColumnProvider columnProvider1, int row1, AbstractColumnProvider columnProvider2, int row2) {
        boolean bool1 = ((BoolColumnProvider)columnProvider1).get(row1);
        boolean bool2 = ((BoolColumnProvider)columnProvider2).get(row2);
        return Boolean.compare(bool1, bool2);
    }

    /**
     * Descending variants swap the provider and row pairs instead of negating the result, which
     * reverses the order without sign arithmetic.
     */
    public static int boolCompareDesc(AbstractColumnProvider columnProvider1, int row1, AbstractColumnProvider columnProvider2, int row2) {
        return boolCompare(columnProvider2, row2, columnProvider1, row1);
    }

    public static int longCompare(AbstractColumnProvider columnProvider1, int row1, AbstractColumnProvider columnProvider2, int row2) {
        long long1 = ((LongColumnProvider)columnProvider1).get(row1);
        long long2 = ((LongColumnProvider)columnProvider2).get(row2);
        return Long.compare(long1, long2);
    }

    /**
     * Example: values 3 and 5 give -1 ascending; here the call becomes longCompare on 5 and 3,
     * giving 1, so larger values sort first.
     */
    public static int longCompareDesc(AbstractColumnProvider columnProvider1, int row1, AbstractColumnProvider columnProvider2, int row2) {
        return longCompare(columnProvider2, row2, columnProvider1, row1);
    }

    /**
     * Double.compare gives a total order: NaN sorts above every other value and -0.0 below 0.0.
     */
    public static int doubleCompare(AbstractColumnProvider columnProvider1, int row1, AbstractColumnProvider columnProvider2, int row2) {
        double double1 = ((DoubleColumnProvider)columnProvider1).get(row1);
        double double2 = ((DoubleColumnProvider)columnProvider2).get(row2);
        return Double.compare(double1, double2);
    }

    public static int doubleCompareDesc(AbstractColumnProvider columnProvider1, int row1, AbstractColumnProvider columnProvider2, int row2) {
        return doubleCompare(columnProvider2, row2, columnProvider1, row1);
    }

    /**
     * String counterpart of the static comparators; it holds the collation comparator and applies
     * direction by swapping arguments.
     */
    public static class StringCompareWrapper implements ProviderComparator {
        private final boolean ascending;
        private final Comparator<String> stringComparator;

        public StringCompareWrapper(boolean ascending, Comparator<String> stringComparator) {
            this.ascending = ascending;
            this.stringComparator = stringComparator;
        }

        @Override
        public int compare(AbstractColumnProvider columnProvider1, int row1, AbstractColumnProvider columnProvider2, int row2) {
            String str1 = ((StringColumnProvider)columnProvider1).get(row1);
            String str2 = ((StringColumnProvider)columnProvider2).get(row2);
            return ascending ? stringComparator.compare(str1, str2) : stringComparator.compare(str2, str1);
        }
    }
}
